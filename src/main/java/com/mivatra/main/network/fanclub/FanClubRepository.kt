/*
 * Wraps FanClubApi in a process-wide singleton that turns each endpoint into a cold Flow emitting
 * a single CommonApiState.success. initialize must run before getInstance, and the Retrofit
 * service is built once, from NetworkRetrofitSingleton.globalFanClubRetrofit, when the instance is
 * created. Each fetch function only builds the flow. The request, with the access key from
 * ApiEndpoints, is sent each time the flow is collected, and flowOn runs it on Dispatchers.IO. No
 * failure state is emitted, so a thrown network or HTTP error reaches the collector.
 */
package com.mivatra.main.network.fanclub

import android.content.Context
import com.mivatra.MivaTraApplication
import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.model.mypage.AssignedCouponsResponse
import com.mivatra.main.model.mypage.AttendanceResponse
import com.mivatra.main.model.mypage.EventsEntriesResponse
import com.mivatra.main.model.mypage.InformationResponse
import com.mivatra.main.network.CommonApiState
import com.mivatra.main.network.NetworkRetrofitSingleton
import com.mivatra.main.util.ApiEndpoints
import com.mivatra.main.util.CalendarUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class FanClubRepository private constructor(context: Context) {
    companion object {
        private var instance: FanClubRepository? = null

        /**
         * Throws IllegalStateException if initialize has not been called yet.
         */
        fun getInstance(): FanClubRepository {
            return instance ?: throw IllegalStateException("MyPageRepository must be initialized")
        }

        /**
         * Only the first call creates the instance, so later calls and their context are ignored.
         */
        fun initialize(context: Context) {
            if (instance == null) {
                instance = FanClubRepository(context)
            }
        }
    }

    private val api: FanClubApi =
        NetworkRetrofitSingleton.globalFanClubRetrofit.create(FanClubApi::class.java)

    suspend fun fetchAttendanceSummary(
        fanClubMemberId: Int,
        authorization: String,
    ): Flow<CommonApiState<AttendanceResponse>> = flow {
        // Falls back to the current year when no year has been set
        val selectedTab = MivaTraApplication.seasonYear
        // A seasonYear of 0 means no season is set, so the current calendar year is requested. Any
        // other value is sent unchanged as the year query.
        val currentYear =
            if (selectedTab == 0) CalendarUtils.getCurrentYear() else selectedTab


        val applicationId = ApiEndpoints.getXFmspAccessKey()
        val response =
            api.getFanClubMembershipAttendanceSummary(
                applicationId,
                fanClubMemberId,
                authorization,
                currentYear
            )
        // Emitted once per collection, after which the flow completes.
        emit(CommonApiState.success(response))
    }.flowOn(Dispatchers.IO)

    suspend fun fetchCoupons(
        fanClubMemberId: Int,
        authorization: String,
        usageType: String,
    ): Flow<CommonApiState<AssignedCouponsResponse>> = flow {
        val applicationId = ApiEndpoints.getXFmspAccessKey()

        // Only usageType is passed, so the query always asks for Unused coupons with the default
        // expiration_period.
        val response =
            api.getFanClubMembershipCoupons(
                applicationId,
                fanClubMemberId,
                authorization,
                usageType
            )

        emit(CommonApiState.success(response))
    }.flowOn(Dispatchers.IO)

    suspend fun fetchEventEntries(
        fanClubMemberId: Int,
        authorization: String,
    ): Flow<CommonApiState<EventsEntriesResponse>> = flow {
        val applicationId = ApiEndpoints.getXFmspAccessKey()

        val response =
            api.getFanClubMembershipEventEntries(
                applicationId,
                fanClubMemberId,
                authorization
            )

        emit(CommonApiState.success(response))
    }.flowOn(Dispatchers.IO)

    suspend fun fetchInformations(
        fanClubMemberId: Int,
        authorization: String
    ): Flow<CommonApiState<InformationResponse>> = flow {
        val applicationId = ApiEndpoints.getXFmspAccessKey()


        val response = api.getFanClubMembershipInformations(applicationId, fanClubMemberId, authorization)
        emit(CommonApiState.success(response))
    }.flowOn(Dispatchers.IO)

    suspend fun fetchMemberships(
        authorization: String,
        startYear: Int,
        endYear: Int,
    ): Flow<CommonApiState<MembershipResponse>> = flow {
        val applicationId = ApiEndpoints.getXFmspAccessKey()

        // Named arguments skip the filter parameters, so eternal_course and ticket_sale keep their
        // interface defaults.
        val response =
            api.getFanClubMemberships(
                applicationId,
                authorization,
                startYear = startYear,
                endYear = endYear
            )
        emit(CommonApiState.success(response))
    }.flowOn(Dispatchers.IO)
}
