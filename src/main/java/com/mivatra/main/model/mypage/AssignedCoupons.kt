/*
 * Models one assigned coupon, which Moshi maps from snake_case JSON keys.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only couponCode may be null or absent; if any other field is missing, the generated adapter
 * throws.
 */
@JsonClass(generateAdapter = true)
data class AssignedCoupons(
    @Json(name = "id")
    val id: Int,
    @Json(name = "use_status")
    val useStatus: String,
    @Json(name = "coupon_code")
    val couponCode: String?,
    @Json(name = "acquisition_datetime")
    val acquisitionDatetime: String,
    @Json(name = "coupon")
    val coupon: Coupon
)
