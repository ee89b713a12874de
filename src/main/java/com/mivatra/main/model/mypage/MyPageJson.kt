/*
 * Top-level JSON model joining common settings and membership config; both must be present to
 * decode.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyPageJson(
    @Json(name = "common") val common: Common,
    @Json(name = "membership") val membership: MembershipConfig
)
