/*
 * Declares the Retrofit endpoints for fan-club membership data: the membership list across a year
 * range, and one member's attendance summary, coupons, event entries and information notices.
 * Every call sends the access key and Authorization headers, and all but the membership list also
 * name the member in the x-fmsp-fc-member-id header. As suspend functions that return the body
 * type, each call resumes with the parsed response or throws when the request fails.
 */
package com.mivatra.main.network.fanclub

import com.mivatra.main.model.fanclub.MembershipResponse
import com.mivatra.main.model.mypage.AssignedCouponsResponse
import com.mivatra.main.model.mypage.AttendanceResponse
import com.mivatra.main.model.mypage.EventsEntriesResponse
import com.mivatra.main.model.mypage.InformationResponse
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface FanClubApi {
    /**
     * The defaults for eternal_course and ticket_sale are sent whenever a caller omits them, so
     * the request always carries both filters.
     */
    @GET("/eaglesapp/fanclub/v1/memberships")
    suspend fun getFanClubMemberships(
        @Header("x-fmsp-access-key") accessKey: String,
        @Header("Authorization") authorization: String,
        @Query("start_year") startYear: Int,
        @Query("end_year") endYear: Int,
        @Query("eternal_course") eternalCourse: String = "Not include",
        @Query("ticket_sale") ticketSale: String = "All"
    ): MembershipResponse

    @GET("/eaglesapp/fanclub/v1/memberships/games/attendances/summary")
    suspend fun getFanClubMembershipAttendanceSummary(
        @Header("x-fmsp-access-key") accessKey: String,
        @Header("x-fmsp-fc-member-id") fanClubMemberId: Int,
        @Header("Authorization") authorization: String,
        @Query("year") year: Int
    ): AttendanceResponse

    /**
     * usage_type has no default and must be given, while use_status and expiration_period fall
     * back to the string defaults below.
     */
    @GET("/eaglesapp/fanclub/v1/memberships/coupons")
    suspend fun getFanClubMembershipCoupons(
        @Header("x-fmsp-access-key") accessKey: String,
        @Header("x-fmsp-fc-member-id") fanClubMemberId: Int,
        @Header("Authorization") authorization: String,
        @Query("usage_type") usageType: String,
        @Query("use_status") usageStatus: String = "Unused",
        @Query("expiration_period") expirationPeriod: String = "Before service, In service"
    ): AssignedCouponsResponse

    @GET("/eaglesapp/fanclub/v1/memberships/events/entries")
    suspend fun getFanClubMembershipEventEntries(
        @Header("x-fmsp-access-key") accessKey: String,
        @Header("x-fmsp-fc-member-id") fanClubMemberId: Int,
        @Header("Authorization") authorization: String
    ): EventsEntriesResponse

    @GET("/eaglesapp/fanclub/v1/memberships/information")
    suspend fun getFanClubMembershipInformations(
        @Header("x-fmsp-access-key") accessKey: String,
        @Header("x-fmsp-fc-member-id") fanClubMemberId: Int,
        @Header("Authorization") authorization: String,
    ): InformationResponse
}
