package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * The `_rich_template` payload of a rich push message (read with Gson): a banner (collapsed view)
 * and an extended part (expanded view).
 */
class Template(val banner: Banner? = null, val extended: Extended? = null)
