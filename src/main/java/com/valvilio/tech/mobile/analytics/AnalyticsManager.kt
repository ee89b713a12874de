package com.valvilio.tech.mobile.analytics

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * Analytics SDK.
 *
 *    val analytics = AnalyticsManager.getInitializedInstance()
 *    analytics?.setDebugMode(true)
 *    analytics?.setSessionTracking(true)
 *
 */
abstract class AnalyticsManager {

    /** Submit all events that are queued up. */
    abstract fun flush()
    /** Manually track a custom event. */
    abstract fun track(event: Event)
    /** Decide whether visits are recorded. */
    abstract fun setOptOut(shouldTrackVisits: Boolean)
    /**
     * Decide whether events tracking is active.
     * @param enabled Boolean - will track events while true.
     */
    @Deprecated("Use {@link #setShouldTrackEventHandler(ShouldTrackEventHandler)} instead.")
    abstract fun setEventTracking(enabled: Boolean)
    /** Decide whether session events are tracked. */
    abstract fun setSessionTracking(enabled: Boolean)
    /**
     * @param enabled Boolean -  dry run SDK without sending any data to endpoint.
     */
    abstract fun setDebugMode(enabled: Boolean)
    /** Retrieves RP cookie. */
    @Deprecated("This SDK will drop usage of listener class, use `getRpCookie(callback: (value: HttpCookie?) -> Unit, fetchError: ((exception: Exception?) -> Unit)?)` instead.")
    abstract fun fetchRpCookie(callback: CookieCallback, fetchError: ExceptionCallback?)
    /** Ends the current application session. */
    abstract fun endSession()

    companion object {
        /** Analytics Singleton instance. */
        internal var INSTANCE: AnalyticsManager? = null

        /**
         * exposing ErrorHandler method to the SDK APIs outside the package.
         */
        @JvmStatic
        fun getErrorHandler(): ((Exception) -> Unit)? {
            // Lets code outside the package reach the handler without naming RealAnalyticsManager.
            return RealAnalyticsManager.errorHandler
        }

        /**
         * Returns the initialized instance of AnalyticsManager or returns null while uninitialized.
         */
        @JvmStatic
        fun getInitializedInstance(): AnalyticsManager? {
            // Every call made before initialize reports SdkNotInitializedException to the error
            // handler, if one is set, and returns null.
            return INSTANCE ?: let {
                getErrorHandler()?.invoke(SdkNotInitializedException("Analytics SDK was not initialized."))
                return null
            }
        }

        /**
         * Returns the instance, or null before initialize; unlike getInitializedInstance it
         * reports nothing.
         */
        @JvmStatic
        fun instance(): AnalyticsManager? = INSTANCE

        internal fun initialize(context: Context, isTest: Boolean) {
            // Calling initialize again replaces the existing instance, dropping whatever state it
            // held.
            INSTANCE = RealAnalyticsManager(context, isTest)
        }
    }

}
