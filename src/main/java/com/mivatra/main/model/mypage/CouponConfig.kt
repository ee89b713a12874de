/*
 * Wraps the list of coupon types read from the JSON key types.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponConfig(
    @Json(name="types") val types: List<CouponType>,
)
