/*
 * Wraps an Attendance payload with the reply's status and timestamp strings, as Moshi decodes
 * them.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttendanceResponse(
    @Json(name = "status")
    val status: String,
    @Json(name = "timestamp")
    val timestamp: String,
    @Json(name = "attendance")
    val attendance: Attendance
)
