/*
 * Describes one coupon type read from JSON, where topCouponId and limit are nullable, so missing
 * or null values parse as null.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CouponType(
    @Json(name="title") val title: String,
    @Json(name="usage_types") val usageTypes: String,
    @Json(name="top_coupon_id") val topCouponId: Int?,
    @Json(name="limit") val limit: Int?,
)
