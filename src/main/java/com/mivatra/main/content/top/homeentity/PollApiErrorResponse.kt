/*
 * Holds the body of a failed poll API call as parsed by Moshi: its status, timestamp and error
 * code, plus the list of PollApiError entries.
 */
package com.mivatra.main.content.top.homeentity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PollApiErrorResponse(
    @Json(name = "status") val status: String,
    @Json(name = "timestamp") val timeStamp: String,
    @Json(name = "error_code") val errorCode: String,
    @Json(name = "errors") val errors: List<PollApiError>
) {
}
