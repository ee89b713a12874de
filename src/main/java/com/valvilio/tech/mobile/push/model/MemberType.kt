/*
 * Member categories, each paired with its lowercase string form.
 */
package com.valvilio.tech.mobile.push.model

enum class MemberType(val type: String) {
    MEMBER("member"), NON_MEMBER("non-member")
}
