/*
 * Bridges the analytics SDK's rpCookie into push tag requests. fetchRpCookie asks AnalyticsManager
 * for the cookie and hands its value to the CookieListener set through setCookieListener, so the
 * listener must be set before fetching or the value is dropped. buildSetTagsJson then packs tag
 * options and that cookie into a "set_tags" JSON body.
 */
package com.valvilio.tech.mobile.push

import androidx.annotation.VisibleForTesting
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.analytics.CookieCallback
import com.valvilio.tech.mobile.analytics.ExceptionCallback
import java.net.HttpCookie
import org.json.JSONException
import org.json.JSONObject

class PushDeviceTarget @VisibleForTesting constructor(
    private val analyticsManager: AnalyticsManager
) {

    private val logger: Logger2 = Logger2(PushDeviceTarget::class.java.simpleName)
    private var cookieListener: CookieListener? = null

    /**
     * The no-argument constructor throws if AnalyticsManager has no instance yet.
     */
    constructor() : this(AnalyticsManager.instance()!!)

    /**
     * Fetch the _rpCookie value from Analytics SDK.
     */
    fun fetchRpCookie() {
        analyticsManager.fetchRpCookie(object : CookieCallback {
            override fun onCookieReceived(cookie: HttpCookie?) {
                // The listener is read when the callback fires; a null cookie is forwarded as a
                // null value.
                cookieListener?.onRpCookie(cookie?.value)
            }
        }, object : ExceptionCallback {
            override fun onError(e: Exception?) {
                // On failure the error is only logged and the listener is never called.
                logger.error(e, "Failed to fetch rpCookie from analytics")
            }
        })
    }

    /**
     * Create the JSON payload for SetTags API with options and rpCookie (nullable) data.
     * If options is null, it is still an append and update operation.
     */
    @Suppress("NestedBlockDepth")
    internal fun buildSetTagsJson(
        options: Map<String, Any?>?,
        rpCookie: String?
    ): String {
        val jsonType = JSONObject()
        val body = JSONObject()
        val tags = JSONObject()
        try {
            // A null option value is not stored, because JSONObject.put with null removes that
            // key.
            options?.forEach { (key, value) -> tags.put(key, value) }
            // The cookie is put after the options, so it replaces any option that also uses the
            // "_rpCookie" key.
            rpCookie?.let { tags.put("_rpCookie", it) }
            // Null options give mode "append|update"; any map, even an empty one, adds "remove".
            body.put(
                "mode",
                if (options == null) "append|update"
                else "append|update|remove"
            )
            body.put("tags", tags)
            jsonType.put("type", "set_tags")
            jsonType.put("body", body)
        } catch (jsonException: JSONException) {
            // After a failure, whatever was built so far is still returned, which may be just
            // "{}".
            logger.error(jsonException, "Failed to create Json from options data")
        }
        return jsonType.toString()
    }

    fun setCookieListener(listener: CookieListener?) {
        cookieListener = listener
    }

    /**
     * Listener to handle the rpCookie callbacks.
     */
    interface CookieListener {

        fun onRpCookie(rpCookie: String?)
    }
}
