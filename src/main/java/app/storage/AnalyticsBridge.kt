/*
 * Adapts the analytics library to the EventTracker interface. sendWithCookie asks the
 * AnalyticsManager for the Rp cookie and sends the outcome through two callback classes that
 * report to the same ResultCallback: a cookie's value goes to onSuccess, and a null cookie or a
 * library error goes to onError. track builds a RatTracker event and sends it.
 */
package app.storage

import app.analytics.EventTracker
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.analytics.RatTracker
import java.net.HttpCookie

class AnalyticsBridge : EventTracker {
    override fun sendWithCookie(analyticsManager: AnalyticsManager, listener: EventTracker.ResultCallback) {
        analyticsManager.fetchRpCookie(CookieCallback(listener),
                ErrorCallback(listener))
    }

    class CookieCallback(private val listener: EventTracker.ResultCallback) : com.valvilio.tech.mobile.analytics.CookieCallback {
        override fun onCookieReceived(cookie: HttpCookie?) {
            cookie?.let {
                listener.onSuccess(cookie.value)
            } ?: listener.onError(Throwable("Rp Cookie could not be fetched"))
        }
    }

    class ErrorCallback(private val listener: EventTracker.ResultCallback) : com.valvilio.tech.mobile.analytics.ExceptionCallback {
        override fun onError(error: Exception?) {
            // A null exception is replaced by a generic Throwable, so the listener is still told
            // of the failure.
            listener.onError(error ?: Throwable("Rp Cookie could not be fetched"))
        }
    }

    override fun track(eventName: String, eventParams: Map<String, Any>) {
        RatTracker.createEvent(eventName, eventParams).track()
    }
}
