package com.valvilio.tech.mobile.analytics

import java.net.HttpCookie

/**
 * Callback called when a RP cookie is retrieved by [AnalyticsManager.fetchRpCookie].
 */
@Deprecated("The SDK will use lambda function.")
interface CookieCallback {
    /**
     * Callback method that will be called upon completion of RP cookie retrieval.
     *
     * @param cookie RP cookie returned by a request to [AnalyticsManager.fetchRpCookie].
     */
    fun onCookieReceived(cookie: HttpCookie?)
}
