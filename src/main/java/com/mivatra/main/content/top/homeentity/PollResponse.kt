/*
 * Holds a decoded polls response with status, timestamp and a list of polls; Moshi generates its
 * JSON adapter, and empty() returns a blank instance.
 */
package com.mivatra.main.content.top.homeentity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PollResponse(

    @Json(name = "status")
    val status: String,

    @Json(name = "timestamp")
    val timeStamp: String,

    @Json(name = "polls")
    val poll: List<Poll>
) {
    // データをもたないEntityを準備する（初期化などに使う）
    companion object {
        fun empty(): PollResponse {
            return PollResponse(poll = listOf(), timeStamp = "", status = "")
        }
    }
}
