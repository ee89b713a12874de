/*
 * Wraps the decoded notice list with a status and timestamp string, all of which are required.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InformationResponse(
    @Json(name = "status") val status: String,
    @Json(name = "timestamp") val timestamp: String,
    @Json(name = "information") val informationList: List<Information>,
)
