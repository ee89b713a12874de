package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * What a tap on a button or media does. type is "link" (opens uri), "callback" or "launch_app".
 */
class Action(val type: String? = null, val uri: String? = null)
