/*
 * Moshi model for the top-level contents configuration, grouping home, navi, appeal and others
 * sections, each null when absent from the JSON.
 */
package com.mivatra.main.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentsComposition(
    @Json(name = "home") val home: Home?,
    @Json(name = "navi") val navi: Navi?,
    @Json(name = "appeal") val appeal: Appeal?,
    @Json(name = "others") val others: List<Others>?
)
