/*
 * Turns each membership API state into the display of the sections on MyPageFragment. LOADING and
 * ERROR render the same way: failure hints in the coupon, on-spot grade and applying-events
 * sections, user info bound with whatever data the state carries, no hero shown, and the bonus
 * section reset. SUCCESS combines the membership with the attendance the view model already holds,
 * shows enrollment hints when there are no memberships, and replaces the fragment's stored
 * membership. It then re-emits the transfer coupons. The fragment's membership field is read
 * before it is overwritten, so the previous value decides how the hero and bonus sections are
 * refreshed.
 */
package com.mivatra.main.content.mypage

import com.mivatra.MivaTraApplication
import com.mivatra.main.NewMainActivity
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.util.CalendarUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each state emitted by the collected flow is handled in order, with no buffering of its own.
 */
class MembershipStateCollector(private val fragment: MyPageFragment) : FlowCollector<CommonApiState<MembershipResponse>> {
    override suspend fun emit(value: CommonApiState<MembershipResponse>) {
        handleState(value)
    }

    private suspend fun handleState(it: CommonApiState<MembershipResponse>) {
        when (it.status) {
            // LOADING shows the same failure hints as ERROR, so the sections look like a failed
            // load until SUCCESS arrives.
            CommonApiState.Companion.Status.LOADING -> {
                fragment.couponSectionLayout.showApiFailedHint()
                fragment.userInfoSectionLayout.bindMembership(
                    it.data,
                    fragment.myPageViewModel.displayName.value
                )
                fragment.myHeroLayout.setMyHero(null)

                fragment.egoodsBonusLayout.resetBonusSection()
                fragment.onSpotGradeSectionLayout.showApiFailure()
                fragment.applyingEventsSectionLayout.showApiFailedHint()

            }
            CommonApiState.Companion.Status.ERROR -> {
                fragment.couponSectionLayout.showApiFailedHint()
                fragment.userInfoSectionLayout.bindMembership(
                    it.data,
                    fragment.myPageViewModel.displayName.value
                )
                fragment.myHeroLayout.setMyHero(null)

                fragment.egoodsBonusLayout.resetBonusSection()
                fragment.onSpotGradeSectionLayout.showApiFailure()
                fragment.applyingEventsSectionLayout.showApiFailedHint()
            }
            CommonApiState.Companion.Status.SUCCESS -> {
                fragment.userInfoSectionLayout.bindMembership(
                    it.data,
                    fragment.myPageViewModel.displayName.value
                )

                // A snapshot of the attendance state at this moment; if attendance has not loaded
                // yet, the block below is skipped and nothing waits for it.
                val attendance = fragment.myPageViewModel.observeAttendance().value.data
                attendance?.attendance?.let { seasonAttendance ->
                    val selectedTab = if (MivaTraApplication.seasonYear == 0)
                        CalendarUtils.currentYear
                    else
                        MivaTraApplication.seasonYear
                    fragment.onSpotGradeSectionLayout.showAttendance("${selectedTab}シーズン来場回数", seasonAttendance)
                    fragment.egoodsBonusLayout.setMembership(it.data?.bestMembership)
                    fragment.egoodsBonusLayout.setAttendance(seasonAttendance)
                }
                // Any attendance status other than SUCCESS resets the bonus section, overriding
                // what setMembership above may have drawn.
                if (fragment.myPageViewModel.observeAttendance().value.status != CommonApiState.Companion.Status.SUCCESS) {
                    fragment.egoodsBonusLayout.resetBonusSection()
                }

                // Null data and an empty membership list both count as not enrolled.
                if (it.data?.memberships.isNullOrEmpty()) {
                    fragment.couponSectionLayout.showEnrollHint()
                    fragment.onSpotGradeSectionLayout.showEnrollHint()
                    fragment.applyingEventsSectionLayout.showEnrollHint()
                    fragment.userInfoSectionLayout.setHasNewNotificationStatus(false)
                    fragment.egoodsBonusLayout.showBonusPlaceholder()
                    // The cast throws if the fragment's context is not a NewMainActivity; the
                    // exception is swallowed and the badge is left as it was.
                    try {
                        (fragment.context as NewMainActivity).updateMyPageBadge(false)
                    } catch (_:Exception) {
                    }
                }

                // fragment.membership still holds the previous value here, so this branch runs
                // only when an earlier membership exists and its hero differs; only then is
                // bestMembership pushed into the bonus section again.
                if (it.data?.isMyHeroDifferFrom(fragment.membership) == true && fragment.membership != null) {
                    fragment.myHeroLayout.setMyHero(it.data!!.myHero)
                    fragment.egoodsBonusLayout.setMembership(it.data!!.bestMembership)
                    fragment.membership = it.data
                } else {
                    fragment.membership = it.data
                    fragment.myHeroLayout.setMyHero(it.data?.myHero)
                }
                // Clear and restore the coupons so observers receive them again
                val transferCoupons = fragment.myPageViewModel.transferCoupons.value
                fragment.myPageViewModel.transferCoupons.value = setOf()
                fragment.myPageViewModel.transferCoupons.value = transferCoupons
            }
        }
    }
}
