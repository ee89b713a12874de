/*
 * Holds the coupon settings found inside the membership JSON object.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MembershipConfig(
    @Json(name = "coupon") val coupon: CouponConfig
)
