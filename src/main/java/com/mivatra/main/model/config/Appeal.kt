/*
 * Moshi models for appeal configuration, kept as two name-keyed maps: actions, each with an
 * enabled flag, priority, install-age threshold and modal name, and modals, holding display text,
 * image, links and a day interval.
 */
package com.mivatra.main.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both maps fall back to empty insertion-ordered LinkedHashMaps when the JSON omits the key, so
 * readers need no null check.
 */
@JsonClass(generateAdapter = true)
data class Appeal(
    @Json(name = "actions")
    val actions: Map<String, Action> = LinkedHashMap(),
    @Json(name = "modals")
    val modals: Map<String, Modal> = LinkedHashMap()
) {
    /**
     * Every field is non-null without a default, so the generated adapter fails on JSON missing
     * any of them.
     */
    @JsonClass(generateAdapter = true)
    data class Action(
        @Json(name = "is_enabled")
        val isEnabled: Boolean,
        @Json(name = "priority")
        val priority: Int,
        @Json(name = "days_after_installed")
        val daysAfterInstalled: Int,
        @Json(name = "modal")
        val modal: String
    )

    /**
     * All fields are nullable, so absent keys simply become null.
     */
    @JsonClass(generateAdapter = true)
    data class Modal(
        @Json(name = "title")
        val title: String?,
        @Json(name = "button")
        val button: Button?,
        @Json(name = "background_image")
        val backgroundImage: String?,
        @Json(name = "subtitle")
        val subtitle: Subtitle?,
        @Json(name = "days_interval")
        val daysInterval: Int?
    ) {
        @JsonClass(generateAdapter = true)
        data class Button(
            @Json(name = "text")
            val text: String?,
            @Json(name = "selector")
            val selector: String?,
            @Json(name = "page_title")
            val pageTitle: String?,
            @Json(name = "url")
            val url: String?
        )

        /**
         * Same shape as Button: display text plus selector, page title and url.
         */
        @JsonClass(generateAdapter = true)
        data class Subtitle(
            @Json(name = "text")
            val text: String?,
            @Json(name = "selector")
            val selector: String?,
            @Json(name = "page_title")
            val pageTitle: String?,
            @Json(name = "url")
            val url: String?
        )
    }
}
