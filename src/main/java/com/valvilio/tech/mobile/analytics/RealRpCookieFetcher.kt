/*
 * Supplies the rp cookie for a URL. It reads the cookie from the cookie store, or when it is
 * absent makes a GET and then looks again. Each instance installs its RpCookieManager as the
 * process-wide default CookieHandler, and findRpCookie reads back through that default. obtain
 * shares one instance for each URL prefix.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpCookie
import java.net.URI

internal class RealRpCookieFetcher(
    context: Context, private val url: String,
    client: HttpClient? = null,
    private val cookieManager: RpCookieManager = RpCookieManager(url, context)
) : RpCookieFetcher() {

    init {
        // This replaces any earlier default, including one set by a previous instance.
        CookieHandler.setDefault(cookieManager)
    }

    private var client: HttpClient =
        client ?: HttpClient.create(url, true, 10_000)

    companion object {
        private var instance: RealRpCookieFetcher? = null

        fun obtain(context: Context, url: String): RpCookieFetcher {
            // Reuses the instance while its URL starts with the requested one; any other URL
            // builds a new instance, which also takes over the default handler.
            if (instance == null || instance?.url?.startsWith(url) != true) {
                instance = RealRpCookieFetcher(context, url)
            }
            return instance as RealRpCookieFetcher
        }
    }

    public override fun getRequest(): RpCookieStore {
        return cookieManager.cookieStore as RpCookieStore
    }

    /**
     * The lookup goes through the current default handler and ignores case in the name; a
     * malformed URL is logged and reported, and null is returned.
     */
    private fun findRpCookie(): HttpCookie? {
        val default = CookieHandler.getDefault()
        if (default is CookieManager) {
            val cookieStore = default.cookieStore
            try {
                val uri = URI.create(url)
                for (cookie in cookieStore.get(uri)) {
                    if (cookie.name.equals("rp", ignoreCase = true)) {
                        return cookie
                    }
                }
            } catch (e: IllegalArgumentException) {
                AnalyticsLogger().debug("Failed to create URI from the given url", e)
                RealAnalyticsManager.errorHandler?.invoke(
                    AnalyticsException(
                        "Failed to create URI from the given url",
                        e
                    )
                )
            }
        }
        return null
    }

    override fun fetchCookie(
        callback: (HttpCookie?) -> Unit,
        errorCallback: ((Exception?) -> Unit)?
    ) {
        // A stored cookie is returned at once; otherwise the callback runs after the GET and gets
        // null if no rp cookie was stored.
        findRpCookie()?.let { callback(it) } ?: loadRpCookieFromRat(callback, errorCallback)
    }

    private fun loadRpCookieFromRat(
        callback: ((HttpCookie?) -> Unit)?,
        errorCallback: ((Exception?) -> Unit)?
    ) {
        client.get({ callback?.invoke(findRpCookie()) }, {
            AnalyticsLogger().debug("Rp cookie loading failed", it)
            errorCallback?.invoke(it)
        })
    }
}
