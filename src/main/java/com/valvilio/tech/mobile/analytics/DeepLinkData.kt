package com.valvilio.tech.mobile.analytics

class DeepLinkData(
    val packageName: String,
    val acc: Int,
    val aid: Int,
    val link: String,
    val comp: String,
    val customParams: Map<String, Any?>?
) {
    /**
     * Both ids must be positive; zero or negative fails, and the other fields are not checked.
     */
    fun isValid(): Boolean {
        return acc > 0 && aid > 0
    }
}
