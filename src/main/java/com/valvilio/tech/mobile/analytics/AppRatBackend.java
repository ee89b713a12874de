package com.valvilio.tech.mobile.analytics;

/**
 * Provides the configuration for the RAT backend.
 */
interface AppRatBackend {
    /**
     * Returns the configured endpoint, or empty when none is set.
     */
    String ratEndpoint();
}
