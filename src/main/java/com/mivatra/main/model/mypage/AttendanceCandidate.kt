/*
 * Carries an optional attendance right status; Moshi sets it to null when the key is absent or
 * null.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttendanceCandidate(
    @Json(name = "attendance_right_status")
    val attendanceRightStatus: String?
)
