package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * Banner part of a rich push template. The id names the layout (e.g. "template_banner_01").
 */
class Banner(
    val id: String? = null,
    val media01: Media? = null,
    val text01: Text? = null,
    val text02: Text? = null
)
