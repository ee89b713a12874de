/*
 * Holds attendance totals and win, lose and draw counts, which Moshi decodes from JSON.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * winRate arrives as a string rather than a number, so any arithmetic on it needs parsing first.
 */
@JsonClass(generateAdapter = true)
data class Attendance(
    @Json(name = "total_game")
    val totalGame: Int,
    @Json(name = "total_attendance")
    val totalAttendance: Int,
    @Json(name = "win")
    val win: Int,
    @Json(name = "lose")
    val lose: Int,
    @Json(name = "draw")
    val draw: Int,
    @Json(name = "win_rate")
    val winRate: String
)
