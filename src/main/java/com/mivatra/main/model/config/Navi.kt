/*
 * Moshi model of navigation config: a list of event banners and a map from string keys to lists of
 * menu entries, each entry linking to a page by title, URL and selector.
 */
package com.mivatra.main.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Navi(
  @Json(name = "event")
  val events: List<Event>?,
  @Json(name = "menu")
  val menu: Map<String, List<Menu>>?,
) {
  data class Event(
    @Json(name = "banner_image_link")
    val bannerImageLink: String?,
    @Json(name = "page_title")
    val pageTitle: String?,
    @Json(name = "page_url")
    val pageUrl: String?,
    @Json(name = "selector")
    val selector: String?,
  )

  /**
   * One menu entry; entries arrive grouped under each map key, and any field may be absent.
   */
  data class Menu(
    @Json(name = "image_url")
    val imageUrl: String?,
    @Json(name = "page_title")
    val pageTitle: String?,
    @Json(name = "page_url")
    val pageUrl: String?,
    @Json(name = "selector")
    val selector: String?,
    @Json(name = "elementID")
    val elementID: String?,
  )
}
