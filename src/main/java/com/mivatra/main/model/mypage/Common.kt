/*
 * Wraps the required mission object, which Moshi decodes from the mission key.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Common (
    @Json(name = "mission")
    val mission: Mission
)
