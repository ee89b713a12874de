package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * Image or audio media of a rich push template. type is "image" or "audio"; source and placeholder
 * are a drawable, raw or asset name or a URL; background is a colour string.
 */
class Media(
    val type: String? = null,
    val source: String? = null,
    val placeholder: String? = null,
    val background: String? = null,
    val preload: Boolean = false,
    val action: Action? = null
)
