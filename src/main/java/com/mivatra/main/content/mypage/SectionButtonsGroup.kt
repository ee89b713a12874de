/*
 * Connects three card buttons on the my-page screen to web or in-app content. The members-card and
 * coupon buttons read the membership state already held by the shared MyPageViewModel. From it
 * they choose between opening a page, showing an enrollment dialog, or doing nothing, while the
 * third button opens its content without a check. initViews, which every constructor calls, finds
 * the views and sets the listeners once.
 */
package com.mivatra.main.content.mypage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.mivatra.R
import com.mivatra.main.NewMainActivity
import com.mivatra.main.content.mypage.views.ViewEgoodBonusEnrollHint
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType

class SectionButtonsGroup : LinearLayout {
    /**
     * The same lazy lookup rule applies here: first access happens on a click and needs the view
     * to be attached under a ViewModelStoreOwner.
     */
    private val myPageViewModel: MyPageViewModel by lazy {
        ViewModelProvider(ViewTreeViewModelStoreOwner.get(this)!!)[MyPageViewModel::class.java]
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private lateinit var membersCardBtn: CardView
    private lateinit var couponGlanceBtn: CardView
    private lateinit var rakutenPayBtn : CardView

    private fun onMembersCardClicked(context: Context, v: View) {
        // The cast assumes the observed membership value is a non-null CommonApiState; if the
        // value is null, the cast throws.
        val status = (myPageViewModel.observeMembership().value as CommonApiState<*>).status;
        val data = (myPageViewModel.observeMembership().value as CommonApiState<*>).data as MembershipResponse?;
        // hasMem is true only when memberships is a non-null empty list; null data or a null
        // memberships field leaves it false.
        val hasMem = data?.memberships?.isEmpty() == true;
        // The page opens only when the status is SUCCESS and hasMem is false. SUCCESS with an
        // empty list, or any status other than LOADING, shows the enrollment dialog. While
        // LOADING, the tap does nothing. For example, an ERROR status shows the dialog, and
        // SUCCESS with one membership opens the page.
        if (!hasMem && status == CommonApiState.Companion.Status.SUCCESS  ) {
            AnalyticsUtil.getInstance()
                .trackOpen(
                    context,
                    TrackActionType.MyPageMembersCardButton.contentType
                );
            ContentNavigator.getInstance()
                .startContentWithTitle(
                    v.context as  NewMainActivity,
                    R.string.location_fanclub,
                    "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/barcode/membersCard",
                    (v.context as NewMainActivity).getString(R.string.share_member_card)
                );
        } else if (status != CommonApiState.Companion.Status.LOADING)
        {
            ViewEgoodBonusEnrollHint(context).showEnrollDialog();
        }
    }

    /**
     * Makes the same decision as onMembersCardClicked and differs only in the analytics event, the
     * target page and the title.
     */
    private fun onCouponClicked(context: Context, v: View) {
        val status = (myPageViewModel.observeMembership().value as CommonApiState<*>).status;
        val data = (myPageViewModel.observeMembership().value as CommonApiState<*>).data as MembershipResponse?;
        val hasMem = data?.memberships?.isEmpty() == true;
        if (!hasMem  && status == CommonApiState.Companion.Status.SUCCESS ) {
            AnalyticsUtil.getInstance()
                .trackOpen(
                    context,
                    TrackActionType.MyPageCouponButton.contentType
                );
            ContentNavigator.getInstance()
                .startContentWithTitle(
                    v.context as  NewMainActivity,
                    R.string.location_fanclub,
                    "https://fanclub.example/mypage/login/appRidLoginResult?redirectTo=mypage/coupon/couponList",
                    (v.context as NewMainActivity).getString(R.string.coupon_glance)
                );
        } else if (status != CommonApiState.Companion.Status.LOADING)
        {
            ViewEgoodBonusEnrollHint(context).showEnrollDialog();
        }
    }

    private fun onRakutenPayClicked(context: Context, v: View) {
        AnalyticsUtil.getInstance()
            .trackOpen(context, TrackActionType.MyPageRPayButton.contentType);
        // There is no membership check here; the content is opened by key, and the cast requires
        // the given context to be the NewMainActivity itself.
        ContentNavigator.getInstance().startContentByKey(context as NewMainActivity, "didOpenRakutenPay:");
    }

    fun initViews(context: Context) {
        val view = View.inflate(context, R.layout.view_mypage_section_buttons, this)
        membersCardBtn = view.findViewById(R.id.button_members_card);
        couponGlanceBtn = view.findViewById(R.id.button_coupon_glance);
        rakutenPayBtn = view.findViewById(R.id.button_rakuten_pay);

        // The constructor's context is captured for analytics and the dialog, while the two
        // membership handlers use the clicked view's context for navigation.
        membersCardBtn.setOnClickListener { onMembersCardClicked(context, it) }
        couponGlanceBtn.setOnClickListener { onCouponClicked(context, it) }
        rakutenPayBtn.setOnClickListener { onRakutenPayClicked(context, it) }
    }
}
