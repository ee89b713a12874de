/*
 * Shows a My Page panel about the user's next attendance bonus, switching among an API-failure
 * hint, a fan club prompt, an achieved or upcoming bonus message, and an enroll hint. Each public
 * show method sets the visibility of the two hint views added in initViews, the bound
 * hintContainer and the fan club button, so that one state appears at a time. Reward images load
 * through Glide, with the same drawable used as placeholder and on error. Clicks open web content
 * through ContentNavigator and cast the context to an activity, so the view must be built with an
 * activity context.
 */
package com.mivatra.main.content.mypage

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.mivatra.MivaTraApplication
import com.mivatra.R
import com.mivatra.databinding.ViewMypageNextAvailableBonusBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.mypage.views.ViewAPIFailedHint
import com.mivatra.main.content.mypage.views.ViewEgoodBonusEnrollHint
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.value.TrackActionType
import com.bumptech.glide.Glide

internal class NextAvailableBonusView(context: Context) : LinearLayout(context) {
    private lateinit var binding: ViewMypageNextAvailableBonusBinding
    private lateinit var enrollEgoodBonusHintView: ViewEgoodBonusEnrollHint
    private lateinit var apiFailedHintView: ViewAPIFailedHint


    /**
     * The lookup runs only on first access and needs a ViewModelStoreOwner set on this view or an
     * ancestor in the view tree; without one, the non-null assertion throws.
     */
    private val myPageViewModel: MyPageViewModel by lazy {
        val owner = ViewTreeViewModelStoreOwner.get(this)!!
        ViewModelProvider(owner)[MyPageViewModel::class.java]
    }


    init {
        initViews(context)
    }

    /**
     * Spans the whole decimal text of the count with a color and a 32 dp size (the true flag makes
     * the size device-independent); for example, 12 yields "12" styled over 0..2. Because the
     * spans are exclusive at both ends, text the caller appends afterwards stays unstyled.
     */
    private fun formatCountSpan(count: Int): SpannableString {
        val spannable = SpannableString(count.toString())
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#85010F")),
            0,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(32, true),
            0,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    private fun initViews(context: Context) {
        binding = ViewMypageNextAvailableBonusBinding.inflate(
            LayoutInflater.from(context), this, true
        )


        // This first image listener only navigates; showUpcomingBonus replaces it with one that
        // also records analytics.
        binding.bonusImage.setOnClickListener { v: View? ->
            ContentNavigator.getInstance().selectContent(
                context as Activity,
                context.getString(R.string.lable_menu_etc),
                "https://www.team-site.example/lp/bonus/?id=summary",
                "ボーナス一覧"
            )
        }
        binding.fanclubButton.setOnClickListener { v: View? ->
            MivaTraApplication.statusFlag = true
            ContentNavigator.getInstance().selectContent(
                context as Activity,
                context.getString(R.string.lable_menu_etc),
                "https://www.team-site.example/fanclub/entry/",
                "FAN CLUB"
            )
        }

        // Both hint views are added after the inflated content and start hidden until a show
        // method reveals one of them.
        enrollEgoodBonusHintView = ViewEgoodBonusEnrollHint(context)
        binding.root.addView(enrollEgoodBonusHintView)
        enrollEgoodBonusHintView.setHintText("E GOOD ボーナスに参加してボーナスを獲得しよう!")
        enrollEgoodBonusHintView.visibility = GONE


        apiFailedHintView = ViewAPIFailedHint(context)
        binding.root.addView(apiFailedHintView)
        apiFailedHintView.setHintText("ボーナス情報の表示に失敗しました。\n画面を下に引っ張って更新をお試しください。")
        apiFailedHintView.visibility = GONE
    }

    /**
     * show API Failed hint message
     */
    fun showApiFailedHint() {
        apiFailedHintView.visibility = VISIBLE
        enrollEgoodBonusHintView.visibility = GONE
        binding.hintContainer.visibility = GONE
    }

    /**
     * Hides both hint views and shows the container and button; the image comes from the reward
     * URL for the attendance count, with the flag fixed to true.
     */
    fun showFanclubPrompt(attendanceCount: Int) {
        apiFailedHintView.visibility = GONE
        enrollEgoodBonusHintView.visibility = GONE

        binding.apply {
            bonusText.text = "ファンクラブに入会して獲得しよう"
            hintContainer.visibility = VISIBLE
            fanclubButton.visibility = VISIBLE

            Glide.with(bonusImage)
                .load(ApiEndpoints.getRewardImageUrl(attendanceCount.toString(), true))
                .placeholder(R.drawable.ico_attendance_noget)
                .error(R.drawable.ico_attendance_noget)
                .into(bonusImage)
        }
    }

    /**
     * Achieved (current count reached the first bonus threshold)
     */
    private fun showAchievedBonus(bonusCount: Int) {
        // For a count of 5, the text becomes "5 回来場達成おめでとう！" with only "5" enlarged and colored.
        apiFailedHintView.visibility = GONE

        val formattedCount = formatCountSpan(bonusCount)
        val sb = SpannableStringBuilder()
        sb.append(formattedCount)
        sb.append(" 回来場達成おめでとう！")

        binding.apply {
            hintContainer.visibility = VISIBLE
            bonusText.text = sb

            Glide.with(bonusImage)
                .load(ApiEndpoints.getCompletedRewardImageUrl())
                .placeholder(R.drawable.ico_attendance_noget)
                .error(R.drawable.ico_attendance_noget)
                .into(bonusImage)
        }
        enrollEgoodBonusHintView.visibility = GONE
        binding.fanclubButton.visibility = GONE
    }

    private fun showUpcomingBonus(remain: Int, bonusCount: Int, isCompleted: Boolean) {
        apiFailedHintView.visibility = GONE
        binding.apply {
            hintContainer.visibility = VISIBLE

            val remainSpan = formatCountSpan(remain)
            val sb = SpannableStringBuilder()
            sb.append("あと ")
            sb.append(remainSpan)           // red + large
            sb.append(" 回来場すると…")

            bonusText.text = sb

            Glide.with(bonusImage)
                .load(ApiEndpoints.getRewardImageUrl(bonusCount.toString(), isCompleted))
                .placeholder(R.drawable.ico_attendance_noget)
                .error(R.drawable.ico_attendance_noget)
                .into(bonusImage)

            // This replaces the listener set in initViews on every call, and it records the open
            // and resets the action type before it navigates. The cast requires the context to be
            // a NewMainActivity, or the click throws.
            bonusImage.setOnClickListener {
                AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageNextBonusDetail.contentType)
                AnalyticsUtil.getInstance().resetActionType()
                ContentNavigator.getInstance().selectContent(context as NewMainActivity, context.getString(R.string.lable_menu_etc), "https://www.team-site.example/lp/bonus/?id=summary", "ボーナス一覧")
            }
        }
        binding.fanclubButton.visibility = GONE

        enrollEgoodBonusHintView.visibility = GONE

    }

    fun showBonusForCount(
        attendanceCount: Int,
        bonusCounts: List<Int>,
        isCompleted: Boolean
    ) {
        // Only step 2 searches this sorted copy; step 1 reads the first element of the list in the
        // order the caller passed it.
        val sortedBonusCounts = bonusCounts.sorted()

        // ---------------------------------------------------------
        // 1) NOT COMPLETED AND FIRST BONUS REACHED => SHOW IT AS ACHIEVED
        // ---------------------------------------------------------
        if (!isCompleted && attendanceCount >= (bonusCounts.firstOrNull() ?: Int.MAX_VALUE)) {
            showAchievedBonus(
                bonusCounts.firstOrNull() ?: Int.MAX_VALUE
            )
            return
        }

        // ---------------------------------------------------------
        // 2) FIND NEXT BONUS TARGET
        // ---------------------------------------------------------
        val nextBonus = sortedBonusCounts.firstOrNull { it > attendanceCount }

        // Example: completed, attendanceCount 4, sorted [3, 10] gives nextBonus 10 and remain 6.
        // When no threshold exceeds the count, the method returns without changing any view, so
        // whatever state was shown before stays on screen.
        if (nextBonus != null) {
            // We have a future bonus
            showUpcomingBonus(
                remain = nextBonus - attendanceCount,
                bonusCount =nextBonus,
                isCompleted
            )
            return
        }
    }

    /**
     * Shows only the enroll hint and hides the failure hint and the bonus container; the fan club
     * button keeps its current visibility.
     */
    fun showEnrollHint() {

        apiFailedHintView.visibility = GONE

        binding.apply {
            enrollEgoodBonusHintView.visibility = VISIBLE
            hintContainer.visibility = GONE
        }
    }
}
