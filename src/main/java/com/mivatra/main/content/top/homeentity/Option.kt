/*
 * Holds one poll choice as Moshi parses it from JSON, and is Serializable so it can travel inside
 * a Poll's option list.
 */
package com.mivatra.main.content.top.homeentity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Option(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "thumbnail_url") val thumbnailUrl: String,
    @Json(name = "transition_url") val transitionUrl: String,
    @Json(name = "number_of_votes") val numberOfVotes: Int
) : Serializable
