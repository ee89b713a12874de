/*
 * A MyPage section that shows the next bonus the user can earn, built from a header and a
 * NextAvailableBonusView. Membership, rule and attendance arrive through setters. Each setter
 * stores its value and re-renders from all three together with the API statuses in the shared
 * MyPageViewModel. Every rendering path marks the EGOOD_BONUS section as finished in
 * UILoadFinishedStatus and republishes loadStatus. The view model is resolved from the view tree,
 * so the setters and reset methods need the view attached under a ViewModelStoreOwner.
 */
package com.mivatra.main.content.mypage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.mivatra.R
import com.mivatra.databinding.ViewMypageSectionBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.model.fanclub.Membership
import com.mivatra.main.model.mypage.Attendance
import com.mivatra.main.model.mypage.Rule
import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType

class NextAvailableBonusLayout(context: Context) : LinearLayout(context) {
    private lateinit var binding: ViewMypageSectionBinding
    /**
     * These start as null and are filled in any order; rendering uses whatever has arrived so far.
     */
    private var membership: Membership? = null
    private var rule: Rule? = null
    private var attendance: Attendance? = null
    private lateinit var eGoodBonusView: NextAvailableBonusView

    /**
     * Resolved on first access; the !! throws if no ViewModelStoreOwner is set on the view tree.
     */
    private val myPageViewModel: MyPageViewModel by lazy {
        ViewModelProvider(ViewTreeViewModelStoreOwner.get(this)!!).get(MyPageViewModel::class.java)
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        binding =
            ViewMypageSectionBinding.inflate(LayoutInflater.from(context), this, true)
        eGoodBonusView = NextAvailableBonusView(context)
        binding.container.addView(eGoodBonusView)
        binding.header.moreButton.setOnClickListener { view ->
            onMoreDetailClick(
                context,
                view
            )
        }
    }

    private fun onMoreDetailClick(
        context: Context,
        view: View
    ) {
        AnalyticsUtil.getInstance().trackOpen(
            context,
            TrackActionType.MyPageNextBonusMoreDetail.contentType
        )
        // The cast requires the layout to have been built with a NewMainActivity context.
        ContentNavigator.getInstance().selectContent(
            context as NewMainActivity,
            context.getString(R.string.drawer_egood_bonus),
            "https://www.baseball-club.example/lp/bonus/?id=summary",
            "ボーナス一覧"
        )
    }

    /**
     * Renders real bonus data only when both the bonus and attendance APIs succeeded. Otherwise it
     * shows the enroll hint when the membership API succeeded without a membership, and the
     * failure hint in all other cases.
     */
    private fun updateBonusView() {
        val bonusStatus =
            myPageViewModel.observeEGoodBonus().value.status == CommonApiState.Companion.Status.SUCCESS
        val attendanceStatus =
            myPageViewModel.observeAttendance().value.status == CommonApiState.Companion.Status.SUCCESS

        if (bonusStatus && attendanceStatus) {
            // With no membership, a failed membership call shows the failure hint; any other
            // membership status shows the enroll hint.
            if (this.membership == null) {
                if (myPageViewModel.observeMembership().value.status == CommonApiState.Companion.Status.ERROR) {
                    eGoodBonusView.showApiFailedHint()
                } else {
                    eGoodBonusView.showEnrollHint()
                }
                binding.header.moreButton.visibility = View.GONE
            } else {
                // A course-specific cap limits the attendance count that still earns bonuses
                val _egbCap = rule?.limitations?.egbCap?.get(membership?.course?.id.toString())
                if (_egbCap != null) {
                    val egbCap = rule?.limitations?.egbCap?.get(membership?.course?.id.toString())
                        ?: Integer.MAX_VALUE
                    // Without attendance, nothing is redrawn and the more button keeps its current
                    // visibility.
                    attendance?.let {
                        // Example: with a cap of 10, 7 visits show progress toward the thresholds,
                        // while 10 or more visits show the fanclub prompt for the course instead.
                        if (it.totalAttendance < egbCap) {
                            eGoodBonusView.showBonusForCount(
                                it.totalAttendance,
                                rule?.thresholds ?: listOf(),
                                false
                            )
                        } else {
                            membership?.course?.let {
                                eGoodBonusView.showFanclubPrompt(it.id)
                            }
                        }
                        binding.header.moreButton.visibility = View.VISIBLE
                    }
                } else {
                    // Without a cap, missing attendance counts as 0 visits and missing thresholds
                    // as an empty list.
                    eGoodBonusView.showBonusForCount(
                        attendance?.totalAttendance ?: 0,
                        rule?.thresholds ?: listOf(),
                        false
                    )
                    binding.header.moreButton.visibility = View.VISIBLE
                }
            }
        } else if (this.membership == null && myPageViewModel.observeMembership().value.status == CommonApiState.Companion.Status.SUCCESS) {
            eGoodBonusView.showEnrollHint()
            binding.header.moreButton.visibility = View.GONE
        } else {
            eGoodBonusView.showApiFailedHint()
            binding.header.moreButton.visibility = View.GONE
        }
        // The section counts as finished whichever branch ran, including the failure paths.
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.EGOOD_BONUS, true)
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    /**
     * Shows the failure state without clearing the stored fields, so the next setter call renders
     * from them again.
     */
    fun resetBonusSection() {
        eGoodBonusView.showApiFailedHint()
        binding.header.moreButton.visibility = View.GONE
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.EGOOD_BONUS, true)
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    fun showBonusPlaceholder() {
        eGoodBonusView.showEnrollHint()
        binding.header.moreButton.visibility = View.GONE
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.EGOOD_BONUS, true)
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status

    }

    /**
     * Hides the more button until a later render shows it. A blank title falls back to the default
     * heading, and blank button text keeps the current text.
     */
    fun setHeader(title: String, moreButtonText: String) {
        binding.header.moreButton.visibility = View.GONE
        if (title.isNotBlank()) {
            binding.header.titleText.text = title
        } else {
            binding.header.titleText.text = "次に獲得できるボーナス"
        }
        if (moreButtonText.isNotBlank()) {
            binding.header.moreText.text = moreButtonText
        }
    }

    /**
     * Each setter re-renders at once, so the three values can arrive in any order.
     */
    fun setAttendance(attendance: Attendance) {
        this.attendance = attendance
        updateBonusView()
    }

    fun setMembership(membership: Membership?) {
        this.membership = membership
        updateBonusView()
    }

    fun setRule(rule: Rule) {
        this.rule = rule
        updateBonusView()
    }
}
