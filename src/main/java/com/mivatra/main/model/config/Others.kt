/*
 * Moshi model of one config entry with a required id plus optional page title, URL, selector and
 * talk text.
 */
package com.mivatra.main.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Others(
  @Json(name = "id")
  val id: String,
  @Json(name = "page_title")
  val pageTitle: String?,
  @Json(name = "page_url")
  val pageUrl: String?,
  @Json(name = "selector")
  val selector: String?,
  @Json(name = "talk_text")
  val talkText: String?
)
