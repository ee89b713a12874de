/*
 * Carries status, timestamp and a poll user hash decoded by a Moshi-generated adapter;
 * implementing Serializable lets it travel via Java serialization.
 */
package com.mivatra.main.content.top.homeentity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PollUserResponse(

    @Json(name = "status")
    val status: String,

    @Json(name = "timestamp")
    val timeStamp: String,

    @Json(name = "poll_user_hash")
    val pollUserHash: String
): Serializable
