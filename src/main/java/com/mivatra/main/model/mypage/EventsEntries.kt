/*
 * Holds one event entry from JSON, with its event window, application window and registration time
 * kept as raw strings, plus a nested attendance candidate object.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is non-null, so a missing attendance_candidate fails parsing.
 */
@JsonClass(generateAdapter = true)
data class EventsEntries(
    @Json(name="id") val id: Int,
    @Json(name="name") val name: String,
    @Json(name="event_start_datetime") val eventStartDatetime: String,
    @Json(name="event_end_datetime") val eventEndDatetime: String,
    @Json(name="application_start_datetime") val applicationStartDatetime: String,
    @Json(name="application_end_datetime") val applicationEndDatetime: String,
    @Json(name="registered_datetime") val registeredDateTime: String,
    @Json(name="attendance_candidate") val attendanceCandidate: AttendanceCandidate,
)
