/*
 * Orders transfer coupons in ascending couponIndex order through compareValues, for use in
 * sorting.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.model.mypage.TransferCoupon

internal class CouponIndexComparator : Comparator<TransferCoupon> {
    override fun compare(
        m1: TransferCoupon,
        m2: TransferCoupon,
    ): Int = compareValues(m1.couponIndex, m2.couponIndex)
}
