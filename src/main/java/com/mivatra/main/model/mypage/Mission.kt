/*
 * Holds a single banner image URL, kept as a raw string.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Mission(
    @Json(name = "banner_image_url") val bannerImageUrl: String
)
