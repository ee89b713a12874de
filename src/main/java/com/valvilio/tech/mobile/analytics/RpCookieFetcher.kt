package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.HttpCookie

/**
 * Retrieves RP cookie.
 */
abstract class RpCookieFetcher {
    /**
     * This method acts as getter for [request] parameter thus it should return [RpCookieStore].
     * @return [request] value kept inside the [RpCookieFetcher].
     */
    abstract fun getRequest(): RpCookieStore

    /**
     * Fetches the request.
     * Response in form of [HttpCookie] or [Exception] if error occurred will be returned as lambda function.
     * @param onReceived [HttpCookie] basic lambda function.
     * @param onError [Exception] nullable lambda function.
     */
    abstract fun fetchCookie(onReceived: (value: HttpCookie?) -> Unit, onError: ((exception: Exception?) -> Unit)?)

    /**
     * Callers only ever see the abstract type. RealRpCookieFetcher.create supplies the concrete
     * fetcher for the given url.
     */
    companion object {
        /**
         * Creates a [RpCookieFetcher].
         * @param url url of the request.
         * @return fetcher for the given url.
         */
        fun create(context: Context, url: String): RpCookieFetcher = RealRpCookieFetcher.obtain(context, url)
    }
}
