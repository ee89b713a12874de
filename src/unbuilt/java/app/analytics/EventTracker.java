package app.analytics;

import app.analytics.cache.AvailabilityStatus;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface EventTracker {
    void track2(@NotNull String category, @NotNull Map<String, Object> categoryParam);

    void send(@NotNull com.valvilio.tech.mobile.analytics.c_2 analytics, @NotNull ResultCallback resultCallback);

    /**
     * These bridges ignore the int mask and trailing Object. The default (null) is used even when
     * the caller passes a value, so defValue never reaches getString.
     */
    final class EventTrackerDefaults {
        // Default-argument bridge for Preferences.getString: the default value is always null
        public static String track2(Preferences preferences, String key, String defValue, int i, Object o) {
            return preferences.getString(key, null);
        }
        // Default-argument bridge for AvailabilityCallback.onResult: the error is always null
        public static void onResult(AvailabilityCallback callback, AvailabilityStatus status, Throwable error, int i, Object o) {
            callback.onResult(status, null);
        }
    }

    interface ResultCallback {
        void onSuccess(@NotNull String status);

        void onError(@NotNull Throwable error);

    }

}
