package com.valvilio.tech.mobile.analytics

/**
 * Reported by AnalyticsManager.getInitializedInstance when the SDK was not initialized.
 */
class SdkNotInitializedException(message: String) : Exception(message)
