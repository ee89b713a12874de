/*
 * Shows the user's chosen player card on the my-page screen, or an invite to register one, and
 * handles taps that open the settings page. setMyHero fills the card and reports the section as
 * loaded. The tap handler and setMyHero both read the latest membership state from the shared
 * MyPageViewModel. The failure hint view is added once at construction and shown only when that
 * state is ERROR and no player is set.
 */
package com.mivatra.main.content.mypage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner

import com.mivatra.MivaTraApplication
import com.mivatra.R
import com.mivatra.databinding.ViewMypageMyheroBinding
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.mypage.views.ViewAPIFailedHint
import com.mivatra.main.content.mypage.views.ViewEgoodBonusEnrollHint
import com.mivatra.main.model.fanclub.FavoritePerson
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.value.TrackActionType
import com.bumptech.glide.Glide
import com.mivatra.main.util.DisplayUtils

class MyHeroLayout(
    context: Context
) : ConstraintLayout(context) {

    private lateinit var binding: ViewMypageMyheroBinding
    private lateinit var apiFailedHintView: ViewAPIFailedHint

    /**
     * Resolved on first use, not at construction, so the view must by then be attached under a
     * ViewModelStoreOwner, or the !! throws; calling setMyHero before attachment would fail here.
     */
    private val myPageViewModel by lazy {
        val owner = ViewTreeViewModelStoreOwner.get(this)!!
        ViewModelProvider(owner).get(MyPageViewModel::class.java)
    }

    init {
        initLayout(context)
    }

    private fun initLayout(context: Context) {
        binding = ViewMypageMyheroBinding.inflate(LayoutInflater.from(context), this, true)
        // The root, change and register buttons all run the same handler, so one check decides
        // every tap.
        binding.root.setOnClickListener {
            openMyHeroSetting()
        }

        binding.changeMyHeroButton.setOnClickListener {
            openMyHeroSetting()
        }

        binding.registerMyHeroButton.setOnClickListener {
            openMyHeroSetting()
        }

        // The hint is appended to the inflated root with 8dp side margins and starts visible until
        // setMyHero decides.
        apiFailedHintView = ViewAPIFailedHint(context).apply {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(
                    DisplayUtils.dpToPx(8f),
                    0,
                    DisplayUtils.dpToPx(8f),
                    0
                )
            }
            layoutParams = params
        }
        binding.root.addView(apiFailedHintView)
        apiFailedHintView.setHintText("MyHEROの表示に失敗しました。\n画面を下に引っ張って更新をお試しください。")
    }

    /**
     * Opens settings only when the status is SUCCESS and the membership list is null or non-empty.
     * Example: SUCCESS with an empty list makes isEmpty() != true false, so the else branch runs
     * and shows the enroll dialog if the hint is hidden. A null state value would make the cast
     * throw.
     */
    private fun openMyHeroSetting() {
        // Only a known empty membership list blocks opening the settings page
        if (((myPageViewModel.observeMembership().value as CommonApiState<*>).data as MembershipResponse?)?.memberships?.isEmpty() != true
            && (myPageViewModel.observeMembership().value as CommonApiState<*>).status == CommonApiState.Companion.Status.SUCCESS) {
            AnalyticsUtil.getInstance().trackOpen(
                context,
                TrackActionType.MyPageMyHero.contentType
            )
            AnalyticsUtil.getInstance().resetActionType()
            // Sets the app-wide flag before navigating; what reads it lies outside this class.
            MivaTraApplication.statusFlag = true
            // Casts the view's context, so the view must be created with a NewMainActivity context
            // or the tap crashes.
            ContentNavigator.getInstance().selectContent(
                context as NewMainActivity,
                context.getString(R.string.tab_myhero_settings),
                "https://members.example/mypage/login/appRidLoginResult?redirectTo=mypage/myhero/initMyHeroChange",
                "MyHERO設定"
            )
        } else if ((myPageViewModel.observeMembership().value as CommonApiState<*>).status != CommonApiState.Companion.Status.LOADING && apiFailedHintView.visibility != View.VISIBLE) {
            // Taps during LOADING, or while the failure hint is showing, do nothing.
            ViewEgoodBonusEnrollHint(context).showEnrollDialog()
        }
    }

    fun setMyHero(favoritePerson: FavoritePerson?) {
        // The background is loaded on every call, whether or not a player is set, with a
        // placeholder on error.
        Glide.with(binding.backgroundImage).load(
            ApiEndpoints.getMyHeroBackgroundUrl()
        )
            // ここでGlideにエラープレースホルダーを指定
            .error(R.drawable.empty_placeholder)
            .into(binding.backgroundImage)

         // The player image URL uses the uniform number, which may be null when baseballPlayer is
         // absent.
         if (favoritePerson != null) {
             binding.uniformNumber.visibility = View.VISIBLE
             binding.uniformNumber.text = favoritePerson.baseballPlayer?.uniformNumber
             binding.playerName.visibility = View.VISIBLE
             binding.playerName.setTextSize(14f)
             binding.playerName.setText(favoritePerson.name)
             binding.playerImage.visibility = View.VISIBLE
             Glide.with(binding.playerImage)
                 .load(
                    ApiEndpoints.getMyHeroImageUrl(favoritePerson.baseballPlayer?.uniformNumber)
                 )
                 .into(binding.playerImage)
             binding.changeMyHeroButton.visibility = View.VISIBLE
             binding.registerMyHeroButton.visibility = View.GONE
         }

        if (favoritePerson == null) {
            // Clears any previously loaded player image so an old picture does not remain.
            binding.playerImage.setImageDrawable(null)

            // Only an ERROR membership status replaces the card with the hint; any other status
            // shows the register prompt.
            if ((myPageViewModel.observeMembership().value as CommonApiState<*>).status == CommonApiState.Companion.Status.ERROR) {
                binding.myHeroContent.visibility = View.GONE
                apiFailedHintView.visibility = View.VISIBLE
            } else {
                binding.myHeroContent.visibility = View.VISIBLE
                apiFailedHintView.visibility = View.GONE

                binding.changeMyHeroButton.visibility = View.GONE
                binding.registerMyHeroButton.visibility = View.VISIBLE

                binding.uniformNumber.visibility = View.GONE
                binding.playerName.visibility = View.GONE
            }
        }

        // Runs on every path, marking this section finished and publishing the whole shared status
        // to the view model.
        UILoadFinishedStatus.updateStatus(
            UILoadFinishedStatus.Status.Section.MYHERO,
            true
        )
        myPageViewModel.loadStatus.value = UILoadFinishedStatus.status
    }
}
