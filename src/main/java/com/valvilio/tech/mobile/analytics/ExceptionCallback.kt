package com.valvilio.tech.mobile.analytics

/**
 * Callback called when a failed RP cookie retrieval attempt occurs by [AnalyticsManager.fetchRpCookie].
 */
@Deprecated("The SDK will use lambda function.")
interface ExceptionCallback {
    /**
     * Callback method that will be called when an exception occurs during the RP cookie retrieval
     * made by request to [AnalyticsManager.fetchRpCookie].
     *
     * @param exception Exception that occurred when the RP cookie fetching attempt failed.
     */
    fun onError(exception: Exception?)
}
