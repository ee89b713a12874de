/*
 * Holds one coupon parsed by Moshi from snake_case JSON keys, with its availability window as raw
 * strings and its issue and usage counts.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is non-null, so the generated adapter rejects JSON that omits or nulls any field.
 */
@JsonClass(generateAdapter = true)
data class Coupon(
    @Json(name="id") val id: Int,
    @Json(name="usage_type") val usageType: String,
    @Json(name="name") val name: String,
    @Json(name="image_url") val imageUrl: String,
    @Json(name="available_start_datetime") val availableStartDatetime: String,
    @Json(name="available_end_datetime") val availableEndDatetime: String,
    @Json(name="total_issued_coupons") val totalIssuedCoupon: Int,
    @Json(name="total_used_coupons") val totalUsedCoupon: Int,
    @Json(name="use_rate") val useRate: Double
)
