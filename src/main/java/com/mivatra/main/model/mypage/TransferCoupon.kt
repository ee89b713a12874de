/*
 * Plain holder with no Moshi adapter, for an API success flag, coupon index, type and nullable
 * coupon list.
 */
package com.mivatra.main.model.mypage

data class TransferCoupon(
    val isAPISucceed: Boolean,
    val couponIndex: Int,
    val couponType: CouponType,
    val coupons: List<AssignedCoupons>?
)
