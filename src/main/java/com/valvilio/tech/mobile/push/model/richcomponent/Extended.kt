package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * Extended part of a rich push template. The id names the layout (e.g. "template_extended_01");
 * buttonLayout "static" keeps the buttons' space while they are hidden.
 */
class Extended(
    val id: String? = null,
    val text01: Text? = null,
    val text02: Text? = null,
    val media01: Media? = null,
    val media02: Media? = null,
    val buttonLayout: String? = null,
    val button01: Button? = null,
    val button02: Button? = null,
    val button03: Button? = null
)
