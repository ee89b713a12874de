/*
 * Shows the my-page member header, handles its taps and hides parts of it when the host lifecycle
 * stops. Click handlers open the member-info or notice page once the membership load has succeeded
 * with a list that is not empty; otherwise they show an enroll dialog. bindMembership decides
 * which sections are visible from the membership response and the customer name, then marks the
 * memberships section finished in UILoadFinishedStatus and pushes that status to
 * MyPageViewModel.loadStatus. The context must be a LifecycleOwner, and the view model is resolved
 * from the view tree, so taps and binds must come after the view is in a tree that has a
 * ViewModelStoreOwner.
 */
package com.mivatra.main.content.mypage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.mivatra.R
import com.mivatra.databinding.ViewMypageInfoBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.mypage.views.ViewAPIFailedHint
import com.mivatra.main.content.mypage.views.ViewEgoodBonusEnrollHint
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserInfoSectionLayout @JvmOverloads constructor(
    context: Context,
) : LinearLayout(context), LifecycleEventObserver {

    /**
     * Starts true. showEnrollButtons reads it to decide whether to force secondLayout visible, and
     * the not-enrolled and blank-number paths set it to false.
     */
    private var hasMembership: Boolean = true
    private lateinit var binding: ViewMypageInfoBinding

    /**
     * The !! throws if no ViewModelStoreOwner is set on the view tree, so the first access must
     * wait until the view is attached under one; the instance is shared with others using the same
     * owner.
     */
    private val myPageViewModel: MyPageViewModel by lazy {
        val viewModelStoreOwner =
            ViewTreeViewModelStoreOwner.get(this)!!
        ViewModelProvider(viewModelStoreOwner)[MyPageViewModel::class.java]
    }

    init {
        setupViews(context)

        (context as LifecycleOwner).lifecycle.addObserver(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as LifecycleOwner).lifecycle.addObserver(this)
    }

    /**
     * Removing the observer on detach stops ON_STOP handling for views no longer on screen, and
     * re-attaching registers it again.
     */
    override fun onDetachedFromWindow() {
        (context as LifecycleOwner).lifecycle.removeObserver(this)
        super.onDetachedFromWindow()
    }

    private fun setupViews(context: Context) {
        // attachToRoot is true, so the inflated views become children of this layout.
        binding = ViewMypageInfoBinding.inflate(LayoutInflater.from(context), this, true).apply {

            /**
             * クリック関連
             */
            thirdLayout.setOnClickListener {
                // The error hint is passed so the enroll dialog can be suppressed while an API
                // error is shown.
                openMembershipInfo(apiErrorHint)
            }

            avatarImage.setOnClickListener {
                openMembershipInfo(apiErrorHint)
            }

            secondLayout.setOnClickListener {
                openMembershipInfo(apiErrorHint)
            }

            // Opens the notice list under the same membership conditions that openMembershipInfo
            // uses.
            firstLayout.setOnClickListener {
                // True only when a memberships list exists and is empty; a null data or list
                // leaves it false.
                val isAvailable_openMembershipInfoPage: Boolean =
                    myPageViewModel.observeMembership().value?.data?.memberships?.isEmpty() == true

                // Example: status SUCCESS with null memberships passes this check and navigates;
                // SUCCESS with an empty list falls to the dialog branch.
                if (isAvailable_openMembershipInfoPage.not() &&
                    myPageViewModel.observeMembership().value?.status == CommonApiState.Companion.Status.SUCCESS
                ) {

                    AnalyticsUtil.getInstance().trackOpen(
                        context,
                        TrackActionType.MyPageNotice.contentType
                    )

                    // Clears the badge here and in the host activity, and stores false so the new
                    // icon is not kept when the page is shown again.
                    setHasNewNotificationStatus(false)
                    val prefs = context.getSharedPreferences("mypage_notification", Context.MODE_PRIVATE)
                    prefs.edit {
                        putBoolean(
                            "mypage_notification_should_keep_new_icon",
                            false
                        )
                    }

                    ContentNavigator.getInstance().selectContent(
                        context as NewMainActivity,
                        context.getString(R.string.app_id_for_login),
                        "https://portal.example/mypage/login/appRidLoginResult?redirectTo=mypage/top/informationDisplay",
                        "お知らせ一覧"
                    )
                } else if (myPageViewModel.observeMembership().value?.status != CommonApiState.Companion.Status.LOADING) {
                    // Nothing happens while loading; otherwise the dialog is shown only when no
                    // API error hint is visible.
                    ViewEgoodBonusEnrollHint(context).apply {

                        if (apiErrorHint.isVisible.not()) {
                            showEnrollDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * frame is the API error hint container; the enroll dialog is skipped while it is visible.
     */
    private fun openMembershipInfo(frame: FrameLayout) {
        val isAvailable: Boolean =
            myPageViewModel.observeMembership().value?.data?.memberships?.isEmpty() == true

        if (isAvailable.not() && myPageViewModel.observeMembership().value?.status == CommonApiState.Companion.Status.SUCCESS) {

            AnalyticsUtil.getInstance().trackOpen(
                context,
                TrackActionType.MyPageMembershipInformation.contentType
            )

            ContentNavigator.getInstance().selectContent(
                context as NewMainActivity,
                context.getString(R.string.app_id_for_login),
                "https://portal.example/mypage/login/appRidLoginResult?redirectTo=mypage/member/initMemberInfoDisplay",
                "会員情報"
            )
        } else if (myPageViewModel.observeMembership().value?.status != CommonApiState.Companion.Status.LOADING &&
            frame.isVisible.not()
        ) {
            ViewEgoodBonusEnrollHint(context).showEnrollDialog()
        }
    }

    fun showEnrollButtons() {
        binding.apply {
            thirdLayout.isVisible = true
            // 会員情報がない場合は現在の表示状態を保つ
            secondLayout.visibility = if (hasMembership) View.VISIBLE else secondLayout.visibility
        }
    }

    /**
     * Clears old children first so repeated failures leave exactly one hint view.
     */
    fun showApiFailedHint() {
        binding.apply {
            apiErrorHint.isVisible = true
            apiErrorHint.removeAllViews()

            //エラーメッセージ表示
            val errorHintView = ViewAPIFailedHint(apiErrorHint.context)
            apiErrorHint.addView(errorHintView)

            errorHintView.setHintText("お客様情報の表示に失敗しました。\n画面を下に引っ張って更新をお試しください。")
        }
        // Publishes the shared load status to the view model so observers see that loading has
        // finished.
        UILoadFinishedStatus.notEnrolledModeSetAllStatusFinished()
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    /**
     * Sets hasMembership to false so a later showEnrollButtons call leaves secondLayout hidden.
     */
    private fun showNotEnrolledState() {
        binding.apply {
            descriptionText.isVisible = false
            secondLayout.isVisible = false
            hasMembership = false

            avatarImage.setImageResource(R.drawable.ic_multi_character)
        }

        UILoadFinishedStatus.notEnrolledModeSetAllStatusFinished()
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }

    /**
     * 表示する会員情報の設定
     *
     * @param membershipResponse APIから取得した最新の会員情報
     * @param customerName 会員から取得された登録名
     */
    fun bindMembership(membershipResponse: MembershipResponse?, customerName: String?) {
        binding.apply {
            // The view is reset to the default avatar and empty texts first, so data from an
            // earlier bind never stays on screen.
            avatarImage.setImageResource(R.drawable.ic_multi_character)

            //見た目のリセット
            descriptionText.text = ""
            nameText.text = ""

            if (membershipResponse != null) {
                val bestMembership = membershipResponse.bestMembership
                if (bestMembership != null) {
                    //帰ってきたデータの最も好条件なものを取得
                    //バッジの更新
                    apiErrorHint.isVisible = false
                    // The Glide load below replaces the default avatar with the course image and
                    // keeps the default as a placeholder.
                    secondLayout.isVisible = true
                    hasMembership = true

                    // 会員証表示の調整
                    val displayNumber = bestMembership.fcMemberNo
                        .chunked(4)
                        .joinToString(" ")

                    // The member number is grouped by four, so "12345678" becomes "1234 5678" and
                    // "123456" becomes "1234 56".
                    nameText.text = displayNumber

                    //fanIdがなかったら会員証表示そのものを消す
                    if (displayNumber.isBlank()) {
                        // An empty member number hides the card even though a membership exists.
                        secondLayout.isVisible = false
                        hasMembership = false
                    }

                    //アバター画像の更新
                    Glide.with(avatarImage)
                        .load(ApiEndpoints.getCourseImageUrl(bestMembership.course.id.toString()))
                        .placeholder(R.drawable.ic_multi_character)
                        .into(avatarImage)
                }
                // With no best membership, an ERROR status shows the failure hint; any other
                // status shows the not-enrolled state.
                if (bestMembership == null) {
                    avatarImage.setImageResource(R.drawable.ic_multi_character)

                    if (myPageViewModel.observeMembership().value?.status == CommonApiState.Companion.Status.ERROR) showApiFailedHint()
                    else showNotEnrolledState()
                }
            }

            if (membershipResponse == null) {
                showNotEnrolledState()
            }

            // This runs after the membership branch, so a blank name still switches to the
            // not-enrolled state and hides a card shown above.
            if (customerName.isNullOrBlank().not()) {
                //登録顧客とお客様の更新
                descriptionText.isVisible = true
                descriptionText.setTextSize(20F)
                descriptionText.text = customerName + " さん"
                thirdLayout.isVisible = true
                // Keeps the error hint visible when the last load failed, even if a name is
                // present.
                if (myPageViewModel.observeMembership().value?.status != CommonApiState.Companion.Status.ERROR) {
                    apiErrorHint.isVisible = false
                }
            } else {
                showNotEnrolledState()
            }

            // Every path through this method marks the memberships section finished.
            UILoadFinishedStatus.updateStatus(
                UILoadFinishedStatus.Status.Section.MEMBERSHIPS_INFO,
                true
            )
            myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
        }
    }

    /**
     * The catch swallows the failed cast when the host is not NewMainActivity, so only the local
     * badge changes.
     */
    fun setHasNewNotificationStatus(hasNew: Boolean) {
        binding.badgeImage.isVisible = hasNew

        try {
            (context as NewMainActivity).updateMyPageBadge(hasNew)
        } catch (e: Exception) {
            //NewMainActivityではないので何もしない
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        when (event) {

            Lifecycle.Event.ON_STOP -> {

                // The hiding is posted to the main dispatcher in a fresh scope, so it runs after
                // the current event rather than inside it, and any exception it throws is ignored.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        binding.apply {
                            thirdLayout.isVisible = false
                            secondLayout.isVisible = false
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            else -> {}
        }
    }
}
