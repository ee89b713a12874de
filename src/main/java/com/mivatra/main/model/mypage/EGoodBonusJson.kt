/*
 * Reads the JSON key rules into a single nullable Rule, which stays null when the key is absent.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EGoodBonusJson(
    @Json(name="rules") val rule: Rule?,
)
