/*
 * Moshi model of a fanclub course; all five fields are non-null, so a JSON object missing any of
 * them fails to parse.
 */
package com.mivatra.main.model.fanclub

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Course(
  @Json(name = "id")
  val id: Int,
  @Json(name = "year")
  val year: Int,
  @Json(name = "name")
  val name: String,
  @Json(name = "display_order")
  val displayOrder: String,
  @Json(name = "ticket_sale_type")
  val ticketSaleType: String
)
