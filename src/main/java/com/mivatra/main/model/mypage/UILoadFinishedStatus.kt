/*
 * Tracks whether each of seven my-page sections has finished loading its UI, as one immutable
 * Status value held in a process-wide object. Callers reset it with refresh, then mark sections
 * through updateStatus, which swaps in a modified copy. shouldHideLoading turns true only once all
 * seven flags are set. notEnrolledModeSetAllStatusFinished sets every flag at once and hides the
 * loading indicator after a delay.
 */
package com.mivatra.main.model.mypage

import com.mivatra.main.util.UiHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object UILoadFinishedStatus {
    data class Status(
        val configJsonUILoadFinished: Boolean = false,
        val membershipUILoadFinished: Boolean = false,
        val myHeroUILoadFinished: Boolean = false,
        val couponUILoadFinished: Boolean = false,
        val eGoodBonusUILoadFinished: Boolean = false,
        val attendanceUILoadFinished: Boolean = false,
        val eventEntriesUILoadFinished: Boolean = false,
    ) {
        /**
         * A single pending section keeps this false, e.g. six finished flags with attendance still
         * false.
         */
        fun shouldHideLoading(): Boolean {
            return configJsonUILoadFinished && membershipUILoadFinished && myHeroUILoadFinished && couponUILoadFinished && eGoodBonusUILoadFinished && attendanceUILoadFinished && eventEntriesUILoadFinished
        }

        enum class Section {
            MYPAGE_CONFIG,
            MEMBERSHIPS_INFO,
            MYHERO,
            COUPON,
            EGOOD_BONUS,
            ATTENDANCE,
            EVENT_ENTRIES,
        }
    }
    /**
     * Starts with every flag false; refresh restores that state.
     */
    var status: Status = Status()
    fun refresh() {
        status = Status()
    }
    /**
     * Each section maps to exactly one flag, and passing false clears a flag set earlier; the
     * other flags carry over through copy.
     */
    fun updateStatus(section: Status.Section, finished: Boolean) {
        status = when (section) {
            Status.Section.MYPAGE_CONFIG -> status.copy(configJsonUILoadFinished = finished)
            Status.Section.MEMBERSHIPS_INFO -> status.copy(membershipUILoadFinished = finished)
            Status.Section.MYHERO -> status.copy(myHeroUILoadFinished = finished)
            Status.Section.COUPON -> status.copy(couponUILoadFinished = finished)
            Status.Section.EGOOD_BONUS -> status.copy(eGoodBonusUILoadFinished = finished)
            Status.Section.ATTENDANCE -> status.copy(attendanceUILoadFinished = finished)
            Status.Section.EVENT_ENTRIES -> status.copy(eventEntriesUILoadFinished = finished)
        }
    }
    fun notEnrolledModeSetAllStatusFinished() {
        // Positional arguments follow the property order, so all seven flags become true.
        status = Status(true, true, true, true, true, true, true)
        try {
            // launch returns at once; hideLoading then runs on the main dispatcher 1500 ms later.
            CoroutineScope(Dispatchers.Main).launch {
                delay(1500)
                UiHelper.getInstance().hideLoading()
            }
        } catch (e: Exception) {

        }
    }

}
