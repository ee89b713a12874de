/*
 * Maps string keys to integer caps read from the egb_cap JSON object.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Limitation(
    @Json(name = "egb_cap") val egbCap: Map<String, Int>
)
