/*
 * Shows the attendance-results section of the my-page screen in one of three exclusive states: a
 * stats card built from an Attendance, an API-failure hint, or an enrollment hint. setupViews
 * inflates the section shell once and adds both hint views to its root. Each show method removes
 * any earlier stats card, switches the hints and the header's more button, and marks the
 * ATTENDANCE section as finished in UILoadFinishedStatus. It then pushes that shared status into
 * the view model's loadStatus. setSectionTitle only sets header text and hides the more button, so
 * calling it after showAttendance hides the button again.
 */
package com.mivatra.main.content.mypage

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.mivatra.R
import com.mivatra.databinding.ViewMypageOnspotGradeBinding
import com.mivatra.databinding.ViewMypageSectionBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.mypage.views.ViewAPIFailedHint
import com.mivatra.main.content.mypage.views.ViewEgoodBonusEnrollHint
import com.mivatra.main.model.mypage.Attendance
import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType
import com.mivatra.main.util.DisplayUtils

class OnSpotGradeSectionLayout : LinearLayout {

    /**
     * The view model is looked up on first use from the view tree's owner.
     * ViewTreeViewModelStoreOwner.get returns null before the view is attached under such an
     * owner, and the !! then throws, so the show methods must run only after attachment.
     */
    private val myPageViewModel: MyPageViewModel by lazy {
        ViewModelProvider(ViewTreeViewModelStoreOwner.get(this)!!)[MyPageViewModel::class.java]
    }

    private lateinit var binding: ViewMypageSectionBinding
    private lateinit var enrollEgoodBonusHintView: ViewEgoodBonusEnrollHint
    private lateinit var apiFailedHintView: ViewAPIFailedHint

    constructor(context: Context) : super(context) {
        setupViews(context)
    }

    /**
     * Records an analytics open and then opens the attendance history page in the hosting
     * activity; the cast requires the layout's context to be the NewMainActivity itself, not a
     * wrapper around it.
     */
    private fun onShowListClicked(layout: LinearLayout, v: View) {
        AnalyticsUtil.getInstance().trackOpen(layout.context, TrackActionType.MyPageAttendanceResultsShowList.contentType);
        ContentNavigator.getInstance().selectContent(layout.context as NewMainActivity, layout.context.getString(R.string.purchase_history), "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/history/attendance", "来場成績");
    }


    @SuppressLint("SetTextI18n")
    private fun setupViews(context: Context) {
        binding = ViewMypageSectionBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        // Both hint views are added to the section root after the inflated content, with 12dp side
        // margins, so they sit below the container that holds the stats card.
        enrollEgoodBonusHintView = ViewEgoodBonusEnrollHint(context)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(
            DisplayUtils.dpToPx(12.0f),
            0,
            DisplayUtils.dpToPx(12.0f),
            0
        )
        enrollEgoodBonusHintView.layoutParams = layoutParams
        binding.root.addView(enrollEgoodBonusHintView)

        enrollEgoodBonusHintView.setHintText("E GOODボーナスに参加すると、ご来場日の試合結果が楽しく振り返れる！")

        apiFailedHintView = ViewAPIFailedHint(context)
        val apiFailedLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        apiFailedLayoutParams.setMargins(
            DisplayUtils.dpToPx(12.0f),
            0,
            DisplayUtils.dpToPx(12.0f),
            0
        )
        apiFailedHintView.layoutParams = apiFailedLayoutParams
        binding.root.addView(apiFailedHintView)

        apiFailedHintView.setHintText("来場成績の表示に失敗しました。\n画面を下に引っ張って更新をお試しください。")
        // Only the failure hint starts hidden; the enroll hint stays visible until one of the show
        // methods sets its visibility.
        apiFailedHintView.visibility = GONE
    }

    fun showAttendance(title: String, attendance: Attendance) {
        // A new card is built on every call, and existing cards are removed below before this one
        // is added.
        val onSpotGradeView =  OnSpotGradeView(context)
        onSpotGradeView.bindStats(
            title = title,
            totalGame = attendance.totalGame,
            attendance = attendance.totalAttendance,
            win = attendance.win,
            lose = attendance.lose,
            draw = attendance.draw,
            winRate = attendance.winRate
        )

        binding.container.children.forEach {
            if (it is OnSpotGradeView) {
                binding.container.removeView(it)
            }
        }
        binding.container.addView(onSpotGradeView)

        // The more button is made visible only in this state; showApiFailure and showEnrollHint
        // both hide it.
        binding.header.let {
            it.moreButton.visibility = VISIBLE
            it.moreButton.setOnClickListener { view ->
                onShowListClicked(it.moreButton, view);
            }
        }

        enrollEgoodBonusHintView.visibility = GONE
        apiFailedHintView.visibility = GONE
        // All three outcomes count as finished loading for this section, so the screen's load
        // tracking moves on whether or not data arrived. The status object is shared, and
        // assigning it to loadStatus notifies that LiveData's observers.
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.ATTENDANCE, true)
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    fun showApiFailure() {
        binding.container.children.forEach {
            if (it is OnSpotGradeView) {
                binding.container.removeView(it)
            }
        }
        apiFailedHintView.visibility = VISIBLE
        enrollEgoodBonusHintView.visibility = GONE
        binding.header.moreButton.visibility = GONE
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.ATTENDANCE, true)
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    fun showEnrollHint() {
        binding.container.children.forEach {
            if (it is OnSpotGradeView) {
                binding.container.removeView(it)
            }
        }
        apiFailedHintView.visibility = GONE
        enrollEgoodBonusHintView.visibility = VISIBLE
        binding.header.moreButton.visibility = GONE
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.ATTENDANCE, true)
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    /**
     * A blank title such as "" or "  " falls back to the fixed section title, while a blank
     * moreButtonText leaves the current label as it is.
     */
    fun setSectionTitle(title: String, moreButtonText: String) {
        binding.header.moreButton.visibility = GONE
        if (title.isNotBlank()) {
            binding.header.titleText.text = title
        } else {
            binding.header.titleText.text = "来場成績"
        }
        if (moreButtonText.isNotBlank()) {
            binding.header.moreText.text = moreButtonText
        }
    }

    /**
     * Card for one attendance summary. Tapping anywhere on it opens the same history URL as the
     * header button, with a different title string and no analytics event.
     */
    class OnSpotGradeView : LinearLayout {

        private lateinit var binding: ViewMypageOnspotGradeBinding

        constructor(context: Context) : super(context) {
            initBinding(context)
        }

        private fun initBinding(context: Context) {
            binding = ViewMypageOnspotGradeBinding.inflate(LayoutInflater.from(context), this, true)
        }

        fun bindStats(
            title: String,
            totalGame: Int,
            attendance: Int,
            win : Int,
            lose : Int,
            draw: Int,
            winRate: String
        ) {
            binding.title.text = title
            binding.attendance.text = "$attendance"
            // The slash prefix makes the total read after the attendance count: attendance 5 and
            // totalGame 12 show as "5" and "/12".
            binding.totalGames.text = "/$totalGame"
            binding.win.text = "$win"
            binding.lose.text = "$lose"
            binding.draw.text = "$draw"
            binding.winRate.text = winRate

            binding.root.setOnClickListener {
                onViewClicked(it)
            }
        }

        private fun onViewClicked(view: View) {
            ContentNavigator.getInstance().selectContent(context as NewMainActivity, context.getString(R.string.location_fanclub), "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/history/attendance", "来場成績");
        }
    }
}
