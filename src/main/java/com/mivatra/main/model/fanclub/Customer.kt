/*
 * Moshi model of a customer's name; both family and given name are required non-null strings.
 */
package com.mivatra.main.model.fanclub

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Customer(
  @Json(name = "family_name")
  val familyName: String,
  @Json(name = "given_name")
  val givenName: String
)
