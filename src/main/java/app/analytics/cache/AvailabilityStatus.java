/*
 * Availability outcomes: absent, in the cache file, or in the final data file.
 */
package app.analytics.cache;

public enum AvailabilityStatus {
    NOT_AVAILABLE,
    AVAILABLE_IN_CACHE_FILE,
    AVAILABLE_IN_FINAL_DATA_FILE
}
