/*
 * Loads a fan club member's bonus configuration, attendance summary and best membership, and keeps
 * the membership cached for the current day in memory and in SharedPreferences. The init block
 * sets up the repositories and a Moshi adapter, starts the bonus config load and restores a
 * membership stored today. getEGoodConfig and getAttendance overwrite eGoodState and
 * attendanceState from coroutines. getConfigAndAttendance polls those two fields and passes both
 * to a callback. setAuthorization supplies the token that the fetches prefix with "OAuth2 ", and
 * changing it drops the in-memory membership.
 */
package com.mivatra.main

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivatra.MivaTraApplication
import com.mivatra.main.model.fanclub.Membership
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.model.mypage.AttendanceResponse
import com.mivatra.main.model.mypage.EGoodBonusJson
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.network.fanclub.FanClubRepository
import com.mivatra.main.network.mypage.MyPageRepository
import com.mivatra.main.util.CalendarUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewMainViewModel
@Throws(IOException::class)
constructor() : ViewModel() {
    private val fanClubRepository: FanClubRepository
    private val myPageRepository: MyPageRepository
    // Re-polls left for getConfigAndAttendance; it is reset to 2 each time the callback fires.
    private var retryCount = 2
    private val moshi: Moshi
    private val membershipAdapter: JsonAdapter<MembershipResponse?>
    private var prefs: SharedPreferences
    // Raw token without the "OAuth2 " prefix, set only through setAuthorization.
    private var authorization: String? = null
    // Slash-formatted date of the cached membership; the cache is valid only while it equals
    // today's formatted date.
    private var membershipDate: String? = null
    var membership: MembershipResponse? = null
    var eGoodState: CommonApiState<EGoodBonusJson?>
    var attendanceState: CommonApiState<AttendanceResponse?>

    // A null or blank token still sends the request, with an empty header instead of "OAuth2
    // <token>". Each emission becomes a SUCCESS state holding the response's data, and any flow
    // exception becomes an error state.
    fun getAttendance(fanClubMemberId: Int) {
        var authorization: String? = getAuthorization()
        if (authorization.isNullOrBlank()) {
            authorization = ""
        } else {
            authorization = "OAuth2 " + authorization
        }

        val result: String = authorization
        viewModelScope.launch {
            fanClubRepository.fetchAttendanceSummary(
                fanClubMemberId,
                result
            )
                .catch {
                    attendanceState = CommonApiState.error("API Exception occurred")
                }
                .collect { attendanceResponse ->
                    attendanceState = CommonApiState(
                        CommonApiState.Companion.Status.SUCCESS,
                        attendanceResponse.data,
                        null
                    )
                }
        }
    }

    // Trace with retryCount 2: the first check fails, reloads, waits and recurses, leaving 1. The
    // second check does the same, leaving 0. The third check resets the count to 2 and invokes
    // action with whatever states exist. That is at most three checks about two seconds apart.
    fun getConfigAndAttendance(
        fanClubMemberId: Int,
        action: Function2<in CommonApiState<EGoodBonusJson?>?, in CommonApiState<AttendanceResponse?>?, Nothing>
    ) {
        viewModelScope.launch(
            Dispatchers.Main
        ) {
            try {
                if (eGoodState.status === CommonApiState.Companion.Status.SUCCESS && attendanceState.status === CommonApiState.Companion.Status.SUCCESS) {
                    retryCount = 2
                    action.invoke(eGoodState, attendanceState)
                } else {
                    // Reload whatever has not succeeded yet, then check again after a pause
                    if (eGoodState.status !== CommonApiState.Companion.Status.SUCCESS) {
                        getEGoodConfig()
                    }
                    if (attendanceState.status !== CommonApiState.Companion.Status.SUCCESS) {
                        getAttendance(fanClubMemberId)
                    }
                    // The pause gives the reloads launched above time to update the state fields
                    // before the next check.
                    delay(2000)
                    if (retryCount <= 0) {
                        retryCount = 2
                        action.invoke(eGoodState, attendanceState)
                    } else {
                        getConfigAndAttendance(fanClubMemberId, action)
                        // The recursive call only launches a coroutine, so this decrement runs
                        // before that coroutine checks retryCount.
                        retryCount--
                    }
                }
            } catch (e: Exception) {
                // Exceptions are only printed, including any thrown by action, so the callback may
                // never run.
                e.printStackTrace()
            }
        }
    }

    init {
        fanClubRepository = FanClubRepository.getInstance()
        myPageRepository = MyPageRepository.getInstance()
        moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        membershipAdapter = moshi.adapter(MembershipResponse::class.java)
        getEGoodConfig()
        prefs = MivaTraApplication.getAppContext()
            .getSharedPreferences("home_user_membership", Context.MODE_PRIVATE)
        // The "" default never equals a formatted date, so a missing date disables the cache.
        membershipDate = prefs.getString("home_user_membership_key_date", "")
        val membershipString: String? =
            prefs.getString("home_user_membership_key_data", null)
        // The cached membership is only used on the day it was stored
        membership = if (membershipDate == CalendarUtils.formatSlashDate(Date()) && membershipString?.isNotEmpty() == true) {
            // Unparseable cached JSON yields null, so the next membership request fetches from the
            // network.
            try {
                membershipAdapter
                    .fromJson(membershipString!!)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        // Both states start as loading, so getConfigAndAttendance treats them as not yet
        // succeeded.
        eGoodState = CommonApiState.loading()
        attendanceState = CommonApiState.loading()
    }

    // Sets loading first, then replaces the state with each emitted state, or with an error on
    // exception.
    fun getEGoodConfig() {
        viewModelScope
            .launch {
                eGoodState = CommonApiState.loading()
                myPageRepository
                    .getEGoodBonusConfig()
                    .catch { eGoodState = CommonApiState.error("Exception occurred") }
                    .collect { eGoodBonusJsonCommonApiState -> eGoodState = eGoodBonusJsonCommonApiState }
            }
    }

    // Returns without calling action when there is no token. A membership cached today is answered
    // on the main thread. Otherwise every emission from the fetch replaces the membership and the
    // cache. Fetch errors are swallowed, so action is not called.
    fun getFanClubMemberships(startYear: Int, endYear: Int, action: ((Membership?) -> Unit)?) {
        viewModelScope.launch {
            val authorization: String? = getAuthorization()
            if (authorization.isNullOrBlank()) {
                return@launch
            }
            val result: String = "OAuth2 $authorization"
            if (membership != null && CalendarUtils.formatSlashDate(Date()) == membershipDate) {
                withContext(Dispatchers.Main) {
                    action?.invoke(membership?.bestMembership)
                }
            } else
                fanClubRepository
                    .fetchMemberships(
                        result,
                        startYear,
                        endYear
                    )
                    .catch { }
                    .collect { membershipResponseCommonApiState ->
                        membership = membershipResponseCommonApiState.data
                        membershipDate = CalendarUtils.formatSlashDate(Date())
                        // The date and the data are written in separate edits. If serialization
                        // fails, the data becomes "", which the init check rejects, so the next
                        // launch fetches again.
                        prefs.edit()
                            .putString(
                                "home_user_membership_key_date",
                                CalendarUtils.formatSlashDate(Date())
                            ).apply()
                        try {
                            prefs.edit()
                                .putString(
                                    "home_user_membership_key_data",
                                    membershipAdapter.toJson(membership)
                                )
                                .apply()
                        } catch (e: Exception) {
                            prefs.edit()
                                .putString("home_user_membership_key_data", "")
                                .apply()
                        }

                        val bestMember = membershipResponseCommonApiState.data?.bestMembership
                        // action runs only for a non-null best membership, so a response without
                        // one leaves the caller without a callback.
                        if (bestMember != null) {
                            withContext(Dispatchers.Main) {
                                action?.invoke(bestMember)
                            }
                        }
                    }
        }
    }

    fun getAuthorization(): String? {
        return authorization
    }

    // Clears only the in-memory copy. The next getFanClubMemberships call fetches again, but the
    // stored preferences stay untouched.
    fun clearMembership() {
        membership = null
    }

    fun setAuthorization(authorization: String?) {
        // An unchanged token keeps the cached membership; any other value, including null, clears
        // it.
        if (this.authorization != authorization) {
            membership = null
            this.authorization = authorization
        }
    }
}
