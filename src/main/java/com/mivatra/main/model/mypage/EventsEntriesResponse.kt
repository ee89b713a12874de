/*
 * Top-level response that carries a status and a timestamp string alongside the list of
 * EventsEntries items.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventsEntriesResponse(
    @Json(name="status") val status: String,
    @Json(name="timestamp") val timestamp: String,
    @Json(name="events") val events: List<EventsEntries>,
)
