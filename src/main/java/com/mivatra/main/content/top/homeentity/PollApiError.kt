/*
 * Holds one error entry from a failed poll API call, a reason code plus a message, as parsed by
 * Moshi.
 */
package com.mivatra.main.content.top.homeentity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PollApiError(
    @Json(name = "reason_code") val reasonCode: String,
    @Json(name = "message") val message: String
) {
}
