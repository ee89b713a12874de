package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * A button of the extended template. style is "light", "dark" or a text-link style that uses color.
 */
class Button(
    val label: String? = null,
    val style: String? = null,
    val color: String? = null,
    val isVisible: Boolean? = null,
    val action: Action? = null
)
