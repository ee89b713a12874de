/*
 * Holds a poll parsed from JSON together with its options, and decides from the current time
 * whether the poll should be shown and whether voting is open. Each check parses its two stored
 * date-time strings again on every call, using the same offset-aware pattern.
 */
package com.mivatra.main.content.top.homeentity

import com.mivatra.main.util.DateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Poll(
    @Json(name = "poll_category_id") val categoryID: Int,
    @Json(name = "poll_id") val pollID: Int,
    @Json(name = "title") val title: String,
    @Json(name = "total_votes") val totalVotes: Int,
    @Json(name = "require_user_id") val requireUserID: Boolean,
    @Json(name = "poll_option_changeable") val pollOptionChangeable: Boolean,
    @Json(name = "display_start_datetime") val displayStartDatetime: String,
    @Json(name = "display_end_datetime") val displayEndDatetime: String,
    @Json(name = "vote_start_datetime") val voteStartDatetime: String,
    @Json(name = "vote_end_datetime") val voteEndDatetime: String,
    @Json(name = "options") val options: List<Option>,
    @Json(name = "selected_option_id") val selectedOptionID: Int?
) : Serializable {

    /**
     * The bounds are strict, so the result is true only when now is after the start and before the
     * end. Exactly at either instant it returns false.
     */
    fun checkShouldDisplay(): Boolean {
        val displayStartDate = DateUtils.parseDate(displayStartDatetime, "yyyy-MM-dd'T'HH:mm:ssZ")
        val displayEndDate = DateUtils.parseDate(displayEndDatetime, "yyyy-MM-dd'T'HH:mm:ssZ")

        return DateUtils.now().compareTo(displayStartDate) > 0 &&
               DateUtils.now().compareTo(displayEndDate) < 0
    }

    /**
     * This applies the same strict window test to the vote times. It does not depend on the
     * display window, so a shown poll can still be closed for voting.
     */
    fun checkVotable(): Boolean {
        val voteStartDate = DateUtils.parseDate(voteStartDatetime, "yyyy-MM-dd'T'HH:mm:ssZ")
        val voteEndDate = DateUtils.parseDate(voteEndDatetime, "yyyy-MM-dd'T'HH:mm:ssZ")

        return DateUtils.now().compareTo(voteStartDate) > 0 &&
               DateUtils.now().compareTo(voteEndDate) < 0
    }
}
