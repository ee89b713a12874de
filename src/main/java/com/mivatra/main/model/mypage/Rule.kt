/*
 * Pairs a list of integer thresholds with a Limitation holding keyed integer caps.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Rule(
    @Json(name = "thresholds") val thresholds: List<Int>,
    @Json(name = "limitations") val limitations: Limitation
)
