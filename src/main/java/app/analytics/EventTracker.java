package app.analytics;

import app.analytics.cache.AvailabilityStatus;
import com.valvilio.tech.mobile.analytics.AnalyticsManager;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface EventTracker {
    void track(@NotNull String category, @NotNull Map<String, Object> categoryParam);

    void sendWithCookie(@NotNull AnalyticsManager analytics, @NotNull ResultCallback resultCallback);

    /**
     * This bridge ignores the int mask and trailing Object. The default (null) is used even when
     * the caller passes a value, so defValue never reaches getString.
     */
    final class EventTrackerDefaults {
        // Default-argument bridge for Preferences.getString: the default value is always null
        public static String track2(Preferences preferences, String key, String defValue, int i, Object o) {
            return preferences.getString(key, null);
        }
    }

    // Reports the availability status with no error
    static void sendToCallbackForAutomation(AvailabilityCallback callback, AvailabilityStatus status) {
        callback.onResult(status, null);
    }

    interface ResultCallback {
        void onSuccess(@NotNull String status);

        void onError(@NotNull Throwable error);

    }

}
