/*
 * One notice decoded from JSON, with its open and close datetimes kept as raw, unparsed strings.
 */
package com.mivatra.main.model.mypage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter throws if any field is missing or null, since none are nullable.
 */
@JsonClass(generateAdapter = true)
data class Information(
    @Json(name = "id") val id: Int,
    @Json(name = "open_datetime") val openDatetime: String,
    @Json(name = "close_datetime") val closeDatetime: String,
    @Json(name = "title") val title: String,
    @Json(name = "body") val body: String,
    @Json(name = "image_url") val imageUrl: String
)
