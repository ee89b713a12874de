package com.valvilio.tech.mobile.analytics

/**
 * An error inside the Analytics SDK, handed to the error handler with its cause.
 */
class AnalyticsException(message: String, cause: Throwable?) : Exception(message, cause)
