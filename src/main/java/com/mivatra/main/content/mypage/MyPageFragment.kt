/*
 * Builds the My Page screen in code. onCreateView makes each section view, adds them in a fixed
 * order to the scroll container and hooks pull-to-refresh; onViewCreated shows the loading
 * indicator and starts one coroutine per MyPageViewModel flow, each handing values to a collector
 * that writes into the section views held in this fragment's fields. Refresh reruns the token
 * check directly, while resume and unhiding go through checkUserTokenIfVisible. Storage permission
 * requests go through an activity-result launcher whose answer returns to the My Memory section.
 */
package com.mivatra.main.content.mypage

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mivatra.databinding.FragmentMyPageBinding
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.model.ticket.TicketInfo
import com.mivatra.main.model.user.UserModel
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.util.UiHelper
import jp.co.valvilio.api.rae.engine.model.TokenResult
import jp.co.valvilio.sdtd.user.auth.AuthResponse
import jp.co.valvilio.sdtd.user.util.LoginHelper
import kotlinx.coroutines.launch

/**
 * My Page tab. Stacks the section views in one pull-to-refresh scroll view and feeds them from
 * MyPageViewModel through the collectors; the loading indicator stays until every section has
 * reported (LoadingStatusCollector).
 */
class MyPageFragment : Fragment() {

    lateinit var binding: FragmentMyPageBinding

    /**
     * Scoped to this fragment, so the same instance survives view recreation and lasts until the
     * fragment itself is destroyed.
     */
    val myPageViewModel: MyPageViewModel by lazy {
        ViewModelProvider(this)[MyPageViewModel::class.java]
    }

    /** The membership shown last, compared with each new one to tell a changed MyHERO. */
    var membership: MembershipResponse? = null

    /**
     * Public so the collectors made in onViewCreated can write into them; they are set only in
     * onCreateView and must not be read before it.
     */
    lateinit var userInfoSectionLayout: UserInfoSectionLayout
    lateinit var myHeroLayout: MyHeroLayout
    lateinit var couponSectionLayout: CouponSectionLayout
    lateinit var egoodsBonusLayout: NextAvailableBonusLayout
    lateinit var onSpotGradeSectionLayout: OnSpotGradeSectionLayout
    lateinit var applyingEventsSectionLayout: ApplyingEventsSectionLayout
    lateinit var missionBanner: ImageView
    private lateinit var myMemorySectionLayout: MyMemorySectionLayout

    /**
     * Registered as a field initializer because the activity-result API requires registration
     * before the fragment is created. The section gets true only when at least one permission was
     * asked and every one was granted; an empty result counts as denied.
     */
    private val storagePermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            myMemorySectionLayout.onPermissionResult(result.isNotEmpty() && result.values.all { it })
        }

    companion object {
        private const val ARG_MY_PAGE_FLAG = "myPageFlag"
        private const val ARG_TICKET_INFO = "ticketInfo"

        /**
         * myPageFlag opens the My Memories list once the ticket card is shown; ticketInfo is the
         * ticket the activity already holds.
         */
        @JvmStatic
        fun newInstance(myPageFlag: Boolean, ticketInfo: TicketInfo?): MyPageFragment {
            return MyPageFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_MY_PAGE_FLAG, myPageFlag)
                    // Stores the ticket as Serializable, so a null ticket is stored and read back
                    // as null.
                    putSerializable(ARG_TICKET_INFO, ticketInfo)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMyPageBinding.inflate(inflater, container, false)
        val activity = requireActivity()
        // Without arguments the flag reads as false and the ticket as null.
        val isToList = arguments?.getBoolean(ARG_MY_PAGE_FLAG) ?: false
        @Suppress("DEPRECATION")
        val ticketInfo = arguments?.getSerializable(ARG_TICKET_INFO) as TicketInfo?

        userInfoSectionLayout = UserInfoSectionLayout(activity)
        myHeroLayout = MyHeroLayout(activity)
        couponSectionLayout = CouponSectionLayout(activity)
        egoodsBonusLayout = NextAvailableBonusLayout(activity)
        onSpotGradeSectionLayout = OnSpotGradeSectionLayout(activity)
        applyingEventsSectionLayout = ApplyingEventsSectionLayout(activity)
        missionBanner = ImageView(activity).apply {
            adjustViewBounds = true
            visibility = View.GONE
        }
        // Unlike the other sections, this one is given the fragment itself rather than the
        // activity.
        myMemorySectionLayout = MyMemorySectionLayout(this, isToList, ticketInfo)

        couponSectionLayout.setHeader("", "一覧を見る")
        egoodsBonusLayout.setHeader("", "詳細を見る")
        onSpotGradeSectionLayout.setSectionTitle("", "一覧を見る")

        // The order of this list is the top-to-bottom order on screen; the button group is made
        // here and kept in no field.
        listOf(
            userInfoSectionLayout, myHeroLayout, couponSectionLayout, egoodsBonusLayout,
            onSpotGradeSectionLayout, applyingEventsSectionLayout, missionBanner,
            myMemorySectionLayout, SectionButtonsGroup(activity)
        ).forEach {
            binding.container.addView(
                it,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }

        // The swipe's own spinner is stopped at once and the app's loading indicator shown
        // instead, then the view model is reset before the token check reruns the data load.
        binding.root.setOnRefreshListener {
            binding.root.isRefreshing = false
            UiHelper.getInstance().showLoading(this)
            myPageViewModel.reset()
            runUserTokenCheck()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shown before any collector starts, so it covers the first load of every section.
        UiHelper.getInstance().showLoading(this)

        val vm = myPageViewModel
        // Tied to the view lifecycle, so all nine collectors are cancelled with the view and
        // launched again for each new view.
        viewLifecycleOwner.lifecycleScope.launch {
            // LoadingStatusCollector is passed as a single object, while every other collector is
            // made per fragment.
            launch { vm.observeLoadStatus().collect(LoadingStatusCollector) }
            launch { vm.observeMembership().collect(MembershipStateCollector(this@MyPageFragment)) }
            launch { vm.displayName.collect(MembershipCollector(this@MyPageFragment)) }
            launch { vm.observeMyPageConfig().collect(MissionBannerCollector(this@MyPageFragment)) }
            launch { vm.observeTransferCoupons().collect(CouponCollector(this@MyPageFragment)) }
            launch { vm.observeEGoodBonus().collect(BonusStateCollector(this@MyPageFragment)) }
            launch { vm.observeAttendance().collect(AttendanceStateCollector(this@MyPageFragment)) }
            launch { vm.observeEventEntries().collect(EventsStateCollector(this@MyPageFragment)) }
            launch { vm.observeInformation().collect(NotificationStatusCollector(this@MyPageFragment)) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The member rows that UserInfoSectionLayout hid on the activity's stop come back as it decides.
        userInfoSectionLayout.showEnrollButtons()
        checkUserTokenIfVisible(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment shown again with show() gets no onResume, so unhiding needs its own check.
        if (!hidden) {
            checkUserTokenIfVisible(this)
        }
    }

    /**
     * Fetches the member's registered name with the app's access token; the result lands in
     * MyPageViewModel.displayName through UserFetchListener. The token comes from LoginHelper, as
     * for the view model: UserModel.getAccessToken keeps one listener, and the My Memory card's
     * ticket login waits on it.
     */
    fun runUserTokenCheck() {
        // Returns at once when the fragment is not attached; the captured context is what the auth
        // callback later passes to fetchData.
        val context = context ?: return
        LoginHelper.authRequest(ApiEndpoints.getClientId(), object :
            LoginHelper.AuthCallback<AuthResponse<TokenResult?>> {
            override fun onAuthSuccess(data: AuthResponse<TokenResult?>?) {
                val token = data?.token
                // A null or empty token skips the fetch, as does an auth error, so displayName is
                // not updated by this call.
                if (!token.isNullOrEmpty()) {
                    UserModel.getInstance().fetchData(context, token, UserFetchListener(this@MyPageFragment))
                }
            }

            override fun onAuthError(e: Exception?) {
            }
        })
    }

    fun requestStoragePermissions() {
        storagePermissionLauncher.launch(
            if (Build.VERSION.SDK_INT >= 33) {
                arrayOf("android.permission.READ_MEDIA_IMAGES")
            } else {
                arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            }
        )
    }

    /**
     * Opens the My Memories list (a push or deep link asked for it) when the ticket card is shown.
     */
    fun showMyMemory() {
        // Delegates to the My Memory section, which holds the ticket card and opens the list
        // itself.
        myMemorySectionLayout.triggerMoreAction()
    }
}
