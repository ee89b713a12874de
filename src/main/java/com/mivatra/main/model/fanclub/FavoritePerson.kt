/*
 * Moshi model of a favorite person; every field is nullable, and baseball_player nests a
 * BaseballPlayer object.
 */
package com.mivatra.main.model.fanclub

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoritePerson(
  @Json(name = "id")
  val id: Int?,
  @Json(name = "name")
  val name: String?,
  @Json(name = "baseball_player")
  val baseballPlayer: BaseballPlayer?
)
