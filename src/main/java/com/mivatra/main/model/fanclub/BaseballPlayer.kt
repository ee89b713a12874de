/*
 * Moshi model for a player's uniform number, parsed as a nullable string.
 */
package com.mivatra.main.model.fanclub

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseballPlayer(
  @Json(name = "uniform_number")
  val uniformNumber: String?
)
