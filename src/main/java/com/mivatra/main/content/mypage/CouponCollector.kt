/*
 * Renders transfer coupon groups into the fragment's coupon section each time a set is emitted.
 * The view model's membership and config states decide between failure hints, the enroll hint and
 * the list. Groups are cleared, sorted by the comparator and added in order, then the scroll view
 * returns to the top after a one-second pause.
 */
package com.mivatra.main.content.mypage

import com.mivatra.main.model.mypage.TransferCoupon
import com.mivatra.main.network.CommonApiState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class CouponCollector(private val fragment: MyPageFragment) : FlowCollector<Set<TransferCoupon>?> {
    override suspend fun emit(value: Set<TransferCoupon>?) {
        collectCoupons(value)
    }

    private suspend fun collectCoupons(couponCategories: Set<TransferCoupon>?) {
        val vm = fragment.myPageViewModel

        // error
        if (vm.observeMembership().value.status == CommonApiState.Companion.Status.ERROR) {
            fragment.couponSectionLayout.showApiFailedHint()
            return
        }

        // A null or empty set is not rendered. A failure hint appears if config or membership has
        // not succeeded, and the enroll hint appears if there are no memberships. Both can be
        // shown.
        if (couponCategories.isNullOrEmpty()) {
            val myPageConfig = vm.observeMyPageConfig().value
            val membership = vm.observeMembership().value
            if (myPageConfig.status != CommonApiState.Companion.Status.SUCCESS
                || membership.status != CommonApiState.Companion.Status.SUCCESS
            ) {
                fragment.couponSectionLayout.showApiFailedHint()
            }

            if (vm.observeMembership().value.data?.memberships.isNullOrEmpty()) {
                fragment.couponSectionLayout.showEnrollHint()
            }

            return
        }

        // Existing entries are cleared before the sorted groups are added.
        fragment.couponSectionLayout.clearCoupons()

        val sorted = couponCategories.sortedWith(CouponIndexComparator())
        // Only the first group with a non-empty coupon list gets the title; for example, groups
        // [empty, A, B] get titles false, true, false.
        var firstCouponAdded = false

        for (c in sorted) {
            var shouldShowCouponTitle = false
            if (sorted.indexOf(c) == 0 && !c.coupons.isNullOrEmpty()) {
                shouldShowCouponTitle = true
                firstCouponAdded = true
            }

            if (!c.coupons.isNullOrEmpty() && !firstCouponAdded) {
                shouldShowCouponTitle = true
                firstCouponAdded = true
            }
            fragment.couponSectionLayout.addCoupons(
                c,
                shouldShowCouponTitle
            )
        }

        try {
            // Waits one second, then scrolls back to the top. Any exception thrown here other
            // than cancellation is swallowed.
            delay(1000)
            fragment.binding.scrollView.scrollTo(0, 0)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }

        // The enroll hint is added after the list when the user has no membership.
        if (vm.observeMembership().value.data?.memberships.isNullOrEmpty()) {
            fragment.couponSectionLayout.showEnrollHint()
        }
    }
}
