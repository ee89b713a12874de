/*
 * Deny and accept filter types with integer codes; fromInteger throws NoSuchElementException for
 * any code other than 0 or 1.
 */
package com.valvilio.tech.mobile.push.model

enum class FilterType(val value: Int) {
    DENY(1), ACCEPT(0);

    fun another() = if (this == DENY) ACCEPT else DENY

    companion object {
        @JvmStatic
        fun fromInteger(value: Int): FilterType = values().first { it.value == value }
    }
}
