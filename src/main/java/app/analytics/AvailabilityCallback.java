package app.analytics;

import app.analytics.cache.AvailabilityStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The availability callback used to listen availability changes on cache manager
 */
public interface AvailabilityCallback {


    /**
     * error is nullable; EventTrackerDefaults always passes null alongside the status.
     */
    public void onResult(@NotNull AvailabilityStatus status, @Nullable Throwable error) ;

}
