/*
 * Maps a JSON reply holding status, timestamp and one poll object through a Moshi-generated
 * adapter.
 */
package com.mivatra.main.content.top.homeentity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostPollResponse(

    @Json(name = "status")
    val status: String,

    @Json(name = "timestamp")
    val timeStamp: String,

    @Json(name = "poll")
    val poll: Poll
)
