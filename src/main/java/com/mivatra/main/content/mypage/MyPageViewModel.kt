/*
 * Loads the data for a fan club my-page screen and exposes each source as its own StateFlow of
 * CommonApiState, so loading, success and error show separately. The auth token drives everything:
 * while it is blank, the token collector asks LoginHelper for one. Once it is set, memberships are
 * fetched, which sets the best membership id that the information, attendance, event-entry and
 * coupon requests need. A successful page config starts one coupon request per coupon type.
 * reset() returns every state to loading and restarts the sequence, and it also runs at
 * construction.
 */
package com.mivatra.main.content.mypage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.mivatra.MivaTraApplication
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.model.mypage.AttendanceResponse
import com.mivatra.main.model.mypage.CouponType
import com.mivatra.main.model.mypage.EGoodBonusJson
import com.mivatra.main.model.mypage.EventsEntriesResponse
import com.mivatra.main.model.mypage.InformationResponse
import com.mivatra.main.model.mypage.MyPageJson
import com.mivatra.main.model.mypage.TransferCoupon
import com.mivatra.main.model.mypage.UILoadFinishedStatus
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.network.fanclub.FanClubRepository
import com.mivatra.main.network.mypage.MyPageRepository
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.util.CalendarUtils

import jp.co.valvilio.api.rae.engine.model.TokenResult
import jp.co.valvilio.sdtd.user.AuthException
import jp.co.valvilio.sdtd.user.auth.AuthResponse
import jp.co.valvilio.sdtd.user.util.LoginHelper

import java.net.SocketTimeoutException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class MyPageViewModel : ViewModel() {
    private var pendingRefresh = false

    /**
     * Value passed to every repository call, in the form "OAuth2 " followed by the token; blank
     * means no token yet, and membership fetching is skipped while it is blank.
     */
    private val authToken: MutableStateFlow<String> = MutableStateFlow("")
    /**
     * Id of the best membership from the last membership response; 0 means none, and the
     * per-membership loads and coupon loads are skipped while it is 0.
     */
    private val bestMembershipId: MutableStateFlow<Int> = MutableStateFlow(0)
    var displayName: MutableStateFlow<String> = MutableStateFlow("")

    private val myPageRepository = MyPageRepository.getInstance()
    private val fanClubRepository = FanClubRepository.getInstance()

    val loadStatus = MutableStateFlow(UILoadFinishedStatus.status)
    /**
     * Every API state starts as LOADING with no data and no message, and reset() returns each one
     * to loading.
     */
    private val myPageConfigState: MutableStateFlow<
            CommonApiState<MyPageJson>> =
        MutableStateFlow(CommonApiState(CommonApiState.Companion.Status.LOADING, null, null))
    private val eGoodBonusState: MutableStateFlow<
            CommonApiState<EGoodBonusJson>> =
        MutableStateFlow(CommonApiState(CommonApiState.Companion.Status.LOADING, null, null))
    private val membershipState: MutableStateFlow<CommonApiState<MembershipResponse>> =
        MutableStateFlow(CommonApiState(CommonApiState.Companion.Status.LOADING, null, null))
    private val informationState: MutableStateFlow<CommonApiState<InformationResponse>> =
        MutableStateFlow(CommonApiState(CommonApiState.Companion.Status.LOADING, null, null))

    /**
     * Holds at most one entry per coupon type title, because getFanClubCoupons replaces the entry
     * for its title instead of adding a second one.
     */
    val transferCoupons = MutableStateFlow<Set<TransferCoupon>>(emptySet())

    private val attendanceState =
        MutableStateFlow(CommonApiState<AttendanceResponse>(CommonApiState.Companion.Status.LOADING, null, null))
    private val eventEntriesState =
        MutableStateFlow(CommonApiState<EventsEntriesResponse>(CommonApiState.Companion.Status.LOADING, null, null))

    /**
     * Last membership accepted by the membership collector; each new response is compared with it
     * to decide between a full reload and just keeping the newer data. reset() clears it.
     */
    private var membership: MembershipResponse? = null

    /**
     * A StateFlow hands its current value to each new collector, so the token collector sees the
     * initial blank token and starts the first token request without any write.
     */
    init {
        this.viewModelScope.launch {
            launch {
                // Token values are handled one at a time; while the blank branch is suspended in
                // delay, values set meanwhile are conflated and only the latest is seen
                // afterwards.
                observeAuthToken().collect { newToken ->
                    val myBestMembershipId = getBestMembershipId()

                    // The best id was read before loadDefaultMemberships starts a new fetch, so
                    // the three requests below use the id from the previous membership result. On
                    // the first token it is still 0, and those loads are left to the membership
                    // collector.
                    if (newToken.isNotBlank()) {
                        // The membership fetch needs the token, which is why it is started here;
                        // the call made from reset() runs while the token is still blank.
                        loadDefaultMemberships()

                        if (myBestMembershipId != 0) {
                            getFanClubMembershipInformations()
                            getFanClubMembershipAttendanceSummary()
                            getFanClubMembershipEventEntries()
                        }
                    }

                    // Without a token, wait briefly and request a new one
                    if (newToken.isBlank()) {
                        delay(1000)
                        LoginHelper.authRequest(ApiEndpoints.getClientId(), object :
                            LoginHelper.AuthCallback<AuthResponse<TokenResult?>> {
                            override fun onAuthSuccess(data: AuthResponse<TokenResult?>?) {
                                // Setting the token emits to this collector again, which then
                                // takes the non-blank branch and starts the membership loads.
                                authToken.value = "OAuth2 ${data?.token}"
                            }

                            override fun onAuthError(e: Exception?) {
                                // Assigning "" when the token is already blank emits nothing,
                                // because a StateFlow ignores a value equal to its current one.
                                // The request is therefore repeated here after a short pause
                                // while the token is still blank, unless the failure is an auth
                                // error such as not being logged in.
                                authToken.value = ""
                                // Captured so the retry reports to this same callback, letting
                                // each further failure that is not an AuthException schedule one
                                // more attempt.
                                val callback = this
                                viewModelScope.launch {
                                    delay(1000)
                                    // Checked again after the pause because a token may have been
                                    // set in the meantime, in which case no new request is made.
                                    if (authToken.value.isBlank() && e !is AuthException) {
                                        LoginHelper.authRequest(ApiEndpoints.getClientId(), callback)
                                    }
                                }
                            }
                        })
                    }
                }
            }

            launch {
                // handleMyPageState acts only on SUCCESS, so coupon loads start when a config
                // fetch completes.
                observeMyPageConfig().collect { state ->
                    this@MyPageViewModel.handleMyPageState(state)
                }
            }
            launch {
                // An ERROR state never triggers the full reload, even though it still carries the
                // previous data, because getFanClubMemberships keeps the old data on failure.
                observeMembership().collect { state ->
                    if (state.data?.isCourseDifferFrom(membership) == true &&
                        state.status != CommonApiState.Companion.Status.ERROR
                    ) {
                        // A changed course counts as a new membership: the cached membership and
                        // best id are replaced, and, with a token present, every
                        // membership-dependent source is fetched again.
                        membership = state.data
                        this@MyPageViewModel.bestMembershipId.value =
                            state.data?.bestMembership?.id ?: 0

                        if (getAuthTokenValue().isNotBlank() && getBestMembershipId() != 0) {
                            getEGoodBonusConfigJson()
                            getMyPageConfigJson()
                            getFanClubMembershipInformations()
                            getFanClubMembershipAttendanceSummary()
                            getFanClubMembershipEventEntries()
                            handleMyPageState(observeMyPageConfig().value)
                        }
                    } else if (state.data?.isMyHeroDifferFrom(membership) == true) {
                        // A change of hero alone only updates the cached membership, so the next
                        // course comparison uses the newest data without a reload.
                        membership = state.data
                    }
                }
            }
        }

        reset()
    }

    /**
     * Fetches memberships for the given year range only when a token exists. A success stores the
     * data, sets the best id and reloads the page config. A failure marks ERROR and keeps the
     * previous data.
     */
    private fun getFanClubMemberships(startYear: Int, endYear: Int) {
        // Cleared on every call, even when no fetch follows because the token is blank.
        MivaTraApplication.statusFlag = false
        viewModelScope.launch {
            if (getAuthTokenValue().length > 0) {
                fanClubRepository.fetchMemberships(getAuthTokenValue(), startYear, endYear)
                    .catch {
                        membershipState.value = CommonApiState(
                            CommonApiState.Companion.Status.ERROR,
                            membershipState.value.data,
                            "FanClub membership API Failed"
                        )
                    }.collect { models ->
                        membershipState.value = CommonApiState.success(models.data)
                        // Set here as well as in the membership collector, which only updates it
                        // when the course differs.
                        bestMembershipId.value = membershipState.value.data?.bestMembership?.id ?: 0

                        getMyPageConfigJson()
                    }
            }
        }
    }

    /**
     * LOADING is set synchronously before the fetch starts. A failure replaces any earlier data
     * with an error state that has no data.
     */
    private fun getMyPageConfigJson() {
        myPageConfigState.value = CommonApiState.loading()

        viewModelScope.launch {
            myPageRepository.getMyPageConfig()
                .catch {
                    myPageConfigState.value = CommonApiState.error(
                        "Failed"
                    )
                }
                .collect { model ->
                    myPageConfigState.value = CommonApiState.success(model.data)
                }
        }
    }

    /**
     * Starts one coupon request per coupon type of a successful config, only when a token and a
     * best id exist. The type's position in the list becomes the index: types [A, B, C] get 0, 1
     * and 2. indexOf returns the first equal element, so two equal types would share the first
     * one's index.
     */
    private fun handleMyPageState(state: CommonApiState<MyPageJson>) {
        if (CommonApiState.Companion.Status.SUCCESS == state.status) {
            if (getAuthTokenValue().isNotBlank() && getBestMembershipId() != 0) {
                state.data?.membership?.coupon?.types?.let { couponTypes ->
                    if (couponTypes.isNotEmpty()) {
                        couponTypes.forEach { couponType ->
                            getFanClubCoupons(couponTypes.indexOf(couponType), couponType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not set LOADING itself; reset() does so before calling it, while the membership
     * collector's call leaves the previous state visible until the result arrives.
     */
    private fun getEGoodBonusConfigJson() {
        viewModelScope.launch {
            myPageRepository.getEGoodBonusConfig()
                .catch {
                    eGoodBonusState.value = CommonApiState.error(
                        "Failed"
                    )
                }
                .collect { model ->
                    eGoodBonusState.value = CommonApiState.success(model.data)
                }
        }
    }

    /**
     * Records the outcome for one coupon type as a TransferCoupon: true with the assigned coupons
     * on success, false with null on failure. The index carries the type's position in the config
     * list.
     */
    private fun getFanClubCoupons(index: Int, couponType: CouponType) {
        viewModelScope.launch {
            fanClubRepository.fetchCoupons(
                getBestMembershipId(), getAuthTokenValue(), couponType.usageTypes
            )
                .catch {
                    // Replace any entry of this coupon type with a failed one
                    transferCoupons.value = transferCoupons.value.toMutableSet().apply {
                        // Entries are matched by title, so a result replaces the earlier entry for
                        // that type even if its other fields differ. A new set is built and
                        // assigned so the StateFlow emits it; a failed A next to a successful B
                        // becomes a successful A next to the same B.
                        removeAll(this.filter { it.couponType.title == couponType.title }.toSet())
                        add(TransferCoupon(false, index, couponType, null))
                    }
                }
                .collect { model ->
                    transferCoupons.value = transferCoupons.value.toMutableSet().apply {
                        removeAll(this.filter { it.couponType.title == couponType.title }.toSet())
                        add(TransferCoupon(true, index, couponType, model.data?.assignedCoupons))
                    }
                }
        }
    }

    /**
     * Relies on its callers to have checked that a token and a best id exist. A timeout is
     * reported as "Timeout" and any other failure as "Failed", both with null data, so a failed
     * reload drops attendance shown earlier.
     */
    private fun getFanClubMembershipAttendanceSummary() {
        attendanceState.value = CommonApiState.loading()
        viewModelScope.launch {
            fanClubRepository.fetchAttendanceSummary(
                getBestMembershipId(), getAuthTokenValue()
            )
                .catch {
                    when (it) {
                        is SocketTimeoutException -> {
                            attendanceState.value = CommonApiState(
                                CommonApiState.Companion.Status.ERROR,
                                null,
                                "Timeout"
                            )
                        }

                        else -> {
                            attendanceState.value = CommonApiState(
                                CommonApiState.Companion.Status.ERROR,
                                null,
                                "Failed"
                            )
                        }
                    }
                }
                .collect { model ->
                    attendanceState.value = CommonApiState(
                        CommonApiState.Companion.Status.SUCCESS,
                        model.data,
                        null
                    )
                }
        }
    }


    /**
     * LOADING is set inside the coroutine rather than before the launch, so it appears once the
     * coroutine starts running.
     */
    private fun getFanClubMembershipEventEntries() {
        viewModelScope.launch {
            eventEntriesState.value = CommonApiState.loading()
            fanClubRepository.fetchEventEntries(
                getBestMembershipId(),
                getAuthTokenValue()
            ).catch {
                eventEntriesState.value = CommonApiState(
                    CommonApiState.Companion.Status.ERROR,
                    null,
                    "Failed"
                )
            }.collect {
                eventEntriesState.value = CommonApiState(
                    CommonApiState.Companion.Status.SUCCESS,
                    it.data,
                    null
                )
            }
        }
    }

    /**
     * A failure sets null data along with ERROR, so entries loaded earlier are no longer held in
     * the state.
     */
    private fun getFanClubMembershipInformations() {
        informationState.value = CommonApiState.loading()

        viewModelScope.launch {
            fanClubRepository.fetchInformations(
                getBestMembershipId(), getAuthTokenValue()
            ).catch {
                informationState.value = CommonApiState(
                    CommonApiState.Companion.Status.ERROR,
                    null,
                    "Failed"
                )
            }.collect {
                informationState.value = CommonApiState(
                    CommonApiState.Companion.Status.SUCCESS,
                    it.data,
                    null
                )
            }
        }
    }


    /**
     * The observe functions return read-only views. The get...State functions below return the
     * mutable flows themselves, so their callers can write the state.
     */
    fun observeMembership() = membershipState.asStateFlow()

    fun observeMyPageConfig() = myPageConfigState.asStateFlow()

    fun observeInformation() = informationState.asStateFlow()

    fun observeLoadStatus() = loadStatus.asStateFlow()

    fun getAttendanceState() = attendanceState

    fun getAuthToken() =  authToken

    fun getEGoodBonusState() = eGoodBonusState

    fun getMyPageConfigState() = myPageConfigState

    fun getInformationState() = informationState

    /**
     * Clearing the token emits a blank value when a token was set, which makes the token collector
     * request a new one. Clearing membership makes the next response compare against null.
     * membershipState keeps its last data while marked LOADING.
     */
    fun reset() {
        UILoadFinishedStatus.refresh()
        membership = null
        bestMembershipId.value = 0
        authToken.value = ""
        myPageConfigState.value = CommonApiState.loading()
        membershipState.value = CommonApiState(
            CommonApiState.Companion.Status.LOADING,
            membershipState.value.data,
            null
        )
        informationState.value = CommonApiState.loading()
        eGoodBonusState.value = CommonApiState.loading()
        transferCoupons.value = emptySet()
        eventEntriesState.value = CommonApiState.loading()
        attendanceState.value = CommonApiState.loading()

        getMyPageConfigJson()
        getEGoodBonusConfigJson()
        // The membership load started here finds the token just cleared and fetches nothing; the
        // token collector loads memberships again once a new token is set.
        loadDefaultMemberships()
    }

    /**
     * The season values from MivaTraApplication give the start and end years, each falling back to
     * the current year when missing or not an integer. A season of "abc" and a missing fanclub
     * season both become the current year.
     */
    fun loadDefaultMemberships() {
        UILoadFinishedStatus.refresh()
        getFanClubMemberships(
            MivaTraApplication.season?.toIntOrNull() ?: CalendarUtils.getCurrentYear(),
            MivaTraApplication.fanclubSeason?.toIntOrNull() ?: CalendarUtils.getCurrentYear()
        )
    }

    fun setPendingRefresh(value: Boolean) {
        pendingRefresh = value
    }

    fun observeAttendance() = attendanceState.asStateFlow()

    fun getAuthTokenValue(): String {
        return authToken.value
    }

    fun observeAuthToken() = authToken.asStateFlow()

    fun observeTransferCoupons() = transferCoupons.asStateFlow()

    fun observeEGoodBonus() = eGoodBonusState.asStateFlow()

    fun observeEventEntries() = eventEntriesState.asStateFlow()

    /**
     * Returns 0 until a membership result with a best membership arrives, and again after reset().
     */
    fun getBestMembershipId(): Int {
        return bestMembershipId.value
    }

    fun observeBestMembershipId() = bestMembershipId.asStateFlow()
}
