/*
 * Gson-mapped schedule advertisement payload holding a list of event banners and a list of ticket
 * buttons, each with links, a page title and a selector string.
 */
package com.mivatra.main.model.schedule

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a no-argument instance holds empty lists and strings.
 */
data class ADBean(
    @SerializedName("events")
    val events: List<Event> = emptyList(),
    @SerializedName("ticket_buttons")
    val ticketButtons: List<TicketButton> = emptyList()
) {
    data class Event(
        @SerializedName("banner_image_link")
        val bannerImageLink: String = "",
        @SerializedName("detail_link")
        val detailLink: String = "",
        @SerializedName("label_image_link")
        val labelImageLink: String = "",
        @SerializedName("page_title")
        val pageTitle: String = "",
        @SerializedName("selector")
        val selector: String = "",
        @SerializedName("text")
        val text: String = ""
    )

    /**
     * Unlike Event, a button carries a title instead of image links and text.
     */
    data class TicketButton(
        @SerializedName("detail_link")
        val detailLink: String = "",
        @SerializedName("page_title")
        val pageTitle: String = "",
        @SerializedName("selector")
        val selector: String = "",
        @SerializedName("title")
        val title: String = ""
    )
}
