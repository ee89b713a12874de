/*
 * Reacts to each attendance API state by updating the my-page fragment's grade section and bonus
 * section. Membership data is read from the fragment's view model at the moment each state
 * arrives, so what is shown depends on the membership value held then.
 */
package com.mivatra.main.content.mypage

import com.mivatra.MivaTraApplication
import com.mivatra.main.model.mypage.AttendanceResponse
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.util.CalendarUtils
import kotlinx.coroutines.flow.FlowCollector

class AttendanceStateCollector(private val fragment: MyPageFragment) : FlowCollector<CommonApiState<AttendanceResponse>> {
    override suspend fun emit(value: CommonApiState<AttendanceResponse>) {
        onAttendanceState(value)
    }

    private suspend fun onAttendanceState(state: CommonApiState<AttendanceResponse>) {
        when (state.status) {
            // Loading and error are handled the same way: the grade section shows its failure view
            // and the bonus section is reset until a success arrives.
            CommonApiState.Companion.Status.LOADING, CommonApiState.Companion.Status.ERROR -> {
                fragment.onSpotGradeSectionLayout.showApiFailure()
                fragment.egoodsBonusLayout.resetBonusSection()
            }
            CommonApiState.Companion.Status.SUCCESS -> {
                val memberships = fragment.myPageViewModel.observeMembership().value.data?.memberships
                // With no membership, the enroll hint is shown and attendance is not applied, even
                // when the response carries it.
                if (memberships.isNullOrEmpty()) {
                    fragment.onSpotGradeSectionLayout.showEnrollHint()
                    return
                }

                val attendance = state.data?.attendance
                // A success without an attendance object leaves both sections unchanged.
                attendance?.let {
                    var curYear = MivaTraApplication.seasonYear
                    // A season year of 0 is treated as unset, so the title falls back to the
                    // current calendar year.
                    if (curYear == 0) {
                        curYear = CalendarUtils.getCurrentYear()
                    }

                    val title = "${curYear}シーズン来場回数"
                    fragment.onSpotGradeSectionLayout.showAttendance(title, it)

                    fragment.egoodsBonusLayout.setAttendance(it)
                    fragment.egoodsBonusLayout.setMembership(fragment.myPageViewModel.observeMembership().value.data?.bestMembership)
                }
            }
            else -> {}
        }
    }
}
