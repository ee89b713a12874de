/*
 * Wraps a coupon list reply, which Moshi parses into status and timestamp strings plus the
 * AssignedCoupons entries.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssignedCouponsResponse(
    @Json(name = "status")
    val status: String,
    @Json(name = "timestamp")
    val timestamp: String,
    @Json(name = "assigned_coupons")
    val assignedCoupons: List<AssignedCoupons>
)
