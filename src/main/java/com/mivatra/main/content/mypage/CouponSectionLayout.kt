/*
 * Builds the my-page coupon section: a header with a more button, then an enroll hint, an
 * API-failure hint and a vertical container of CouponExpansionView rows, all added in code by
 * initViews. Callers move the section into one of three states. addCoupons appends a row and shows
 * the container, while showEnrollHint and showApiFailedHint clear the rows and show their own
 * hint. Each state marks the COUPON section finished in UILoadFinishedStatus and pushes the
 * combined status into the view model's loadStatus, which addCoupons does only after a 2-second
 * delay. The more button logs an analytics open and navigates to the coupon list.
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
import com.mivatra.main.content.mypage.views.ViewAPIFailedHint
import com.mivatra.main.content.mypage.views.ViewEgoodBonusEnrollHint
import com.mivatra.main.model.mypage.TransferCoupon
import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.mivatra.main.util.DisplayUtils

class CouponSectionLayout : LinearLayout {

    /**
     * All four lateinit fields are assigned in initViews, which the only constructor calls.
     */
    private lateinit var binding: ViewMypageSectionBinding
    private lateinit var enrollEgoodBonusHintView: ViewEgoodBonusEnrollHint
    private lateinit var wholeSectionApiFailedHintView: ViewAPIFailedHint
    private lateinit var couponContents: LinearLayout

    /**
     * Resolved on first use, which comes in addCoupons or the show methods. It takes the shared
     * model from the nearest ViewTreeViewModelStoreOwner. Without an owner it creates a standalone
     * MyPageViewModel that no one else observes, and if an exception occurs it yields null, so
     * every use goes through `?.`.
     */
    private val myPageViewModel by lazy {
        try {
            ViewTreeViewModelStoreOwner.get(this)?.let {
                ViewModelProvider(it).get(MyPageViewModel::class.java)
            } ?: MyPageViewModel()
        } catch (ex: Exception) {
            null
        }
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // viewbinding
        binding = ViewMypageSectionBinding.inflate(LayoutInflater.from(context), this, true)

        binding.header.moreButton.setOnClickListener { onMoreButtonClick(context, it) }

        // enrollEgoodBonusHintLayout
        enrollEgoodBonusHintView = ViewEgoodBonusEnrollHint(context)
        // The two hints and the container are added after the inflated content in this order, and
        // both hints get 12 dp side margins.
        val enrollEgoodBonusHintlayout = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        enrollEgoodBonusHintlayout.setMargins(DisplayUtils.dpToPx(12f), 0, DisplayUtils.dpToPx(12f), 0)
        enrollEgoodBonusHintView.layoutParams = enrollEgoodBonusHintlayout
        binding.root.addView(enrollEgoodBonusHintView)
        enrollEgoodBonusHintView.setHintText(
            "お持ちのクーポンがありません…\nE GOOD ボーナスに参加してクーポンを獲得しよう!"
        )
        // Hidden until showEnrollHint, while addCoupons and showApiFailedHint hide it again.
        enrollEgoodBonusHintView.visibility = GONE

        // wholeSectionApiFailedHintView
        wholeSectionApiFailedHintView = ViewAPIFailedHint(context)
        val wholeSectionApiFailedHintlayout = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        wholeSectionApiFailedHintlayout.setMargins(DisplayUtils.dpToPx(12f), 0, DisplayUtils.dpToPx(12f), 0)
        wholeSectionApiFailedHintView.layoutParams = wholeSectionApiFailedHintlayout
        binding.root.addView(wholeSectionApiFailedHintView)
        wholeSectionApiFailedHintView.setHintText(
            "クーポン情報の表示に失敗しました。\n画面を下に引っ張って更新をお試しください。"
        )
        wholeSectionApiFailedHintView.visibility = GONE

        // couponContents
        couponContents = LinearLayout(context)
        couponContents.orientation = VERTICAL
        val couponContentsLayout = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        couponContents.layoutParams = couponContentsLayout
        binding.root.addView(couponContents)
    }

    /**
     * The cast means this view must be created with a NewMainActivity context, or the click
     * throws.
     */
    private fun onMoreButtonClick(context: Context, view: View) {
        AnalyticsUtil.getInstance().trackOpen(context, TrackActionType.MyPageCouponShowList.contentType)
        ContentNavigator.getInstance().selectContent(
            context as NewMainActivity,
            context.getString(R.string.menu_item_coupon),
            "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/coupon/couponList",
            "クーポン一覧"
        )
    }

    /**
     * Appends a row without removing earlier ones, so a caller rebinding the section calls
     * clearCoupons first to avoid duplicates.
     */
    fun addCoupons(transferCoupon: TransferCoupon, expanded: Boolean) {
        val expansionView = CouponExpansionView(binding.root.context)
        expansionView.bindTransferCoupon(transferCoupon, expanded)

        couponContents.visibility = VISIBLE
        couponContents.addView(expansionView)
        enrollEgoodBonusHintView.visibility = GONE
        wholeSectionApiFailedHintView.visibility = GONE
        binding.header.moreButton.visibility = VISIBLE
        try {
            // Each call launches its own scope on the main thread that is not tied to any
            // lifecycle, so N rows cause N status updates, each after 2000 ms.
            CoroutineScope(Dispatchers.Main).launch {
                delay(2000)
                UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.COUPON, true)

                try {
                    // Failures while pushing the status are ignored, and the section stays marked
                    // as finished.
                    myPageViewModel?.loadStatus?.value = UILoadFinishedStatus.status
                } catch (ex: Exception) {
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Only removes rows; the container's visibility is left as it was.
     */
    fun clearCoupons() {
        couponContents.removeAllViews()
    }

    fun showEnrollHint() {
        enrollEgoodBonusHintView.visibility = VISIBLE
        wholeSectionApiFailedHintView.visibility = GONE
        clearCoupons()
        binding.header.moreButton.visibility = GONE
        // Unlike addCoupons, this marks the section finished immediately, with no delay.
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.COUPON, true)

        try {
            myPageViewModel?.loadStatus?.value = UILoadFinishedStatus.status
        } catch (ex: Exception) {
        }
    }

    fun showApiFailedHint() {
        enrollEgoodBonusHintView.visibility = GONE
        wholeSectionApiFailedHintView.visibility = VISIBLE
        clearCoupons()
        binding.header.moreButton.visibility = GONE
        // Same immediate completion as showEnrollHint, since a failed load also counts as finished
        // for the section.
        UILoadFinishedStatus.updateStatus(UILoadFinishedStatus.Status.Section.COUPON, true)

        try {
            myPageViewModel?.loadStatus?.value = UILoadFinishedStatus.status
        } catch (ex: Exception) {
        }
    }

    /**
     * Hides the more button until addCoupons shows it again. A blank title falls back to a fixed
     * default, and a blank button text keeps the current text.
     */
    fun setHeader(title: String, moreButtonText: String) {
        binding.header.moreButton.visibility = GONE
        if (title.isNotBlank()) {
            binding.header.titleText.text = title
        } else {
            binding.header.titleText.text = "クーポン"
        }
        if (moreButtonText.isNotBlank()) {
            binding.header.moreText.text = moreButtonText
        }
    }
}
