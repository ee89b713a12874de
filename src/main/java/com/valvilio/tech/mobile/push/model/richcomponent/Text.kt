package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * A text of a rich push template. style is "bold", "italic" or "bold|italic"; size is "xsmall",
 * "small", "large" or "xlarge"; color is a colour string.
 */
class Text(
    val content: String? = null,
    val style: String? = null,
    val size: String? = null,
    val color: String? = null
)
