/*
 * Holds a mission list response as plain data classes that Gson fills from the JSON keys named in
 * each SerializedName annotation. The nested classes mirror the JSON nesting, and no logic runs
 * here.
 */
package com.mivatra.main.model.mission

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use.
 * A key missing from the JSON then keeps its default, such as false or an empty list.
 */
data class MissionList(
    @SerializedName("inService")
    val inService: Boolean = false,
    @SerializedName("items")
    val items: List<Item> = listOf(),
    @SerializedName("overview")
    val overview: Overview = Overview()
) {
    /**
     * Only type is non-null, defaulting to an empty string; every other part is nullable and must
     * be checked before use.
     */
    data class Item(
        @SerializedName("button")
        val button: Button? = null,
        @SerializedName("detail")
        val detail: Detail? = null,
        @SerializedName("missionIds")
        val missionIds: List<Int>? = null,
        @SerializedName("progress")
        val progress: Progress? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("type")
        val type: String = ""
    ) {
        data class Button(
            @SerializedName("pageTitle")
            val pageTitle: String? = null,
            @SerializedName("pageUrl")
            val pageUrl: String? = null,
            @SerializedName("selector")
            val selector: String = "",
            @SerializedName("text")
            val text: String = ""
        )

        data class Detail(
            @SerializedName("pageTitle")
            val pageTitle: String = "",
            @SerializedName("pageUrl")
            val pageUrl: String = "",
            @SerializedName("selector")
            val selector: String = ""
        )

        data class Progress(
            @SerializedName("unit")
            val unit: String = ""
        )
    }

    /**
     * All fields default to empty strings, so a missing overview key still yields an Overview
     * object rather than null.
     */
    data class Overview(
        @SerializedName("imageUrl")
        val imageUrl: String = "",
        @SerializedName("pageTitle")
        val pageTitle: String = "",
        @SerializedName("pageUrl")
        val pageUrl: String = "",
        @SerializedName("selector")
        val selector: String = ""
    )
}
