package com.valvilio.tech.mobile.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Tracker {

    /**
     * TrackerFactory implementations are listed in the {@code analytics.properties} resource
     * and instantiated by class name.
     */
    interface TrackerFactory {
        @Nullable
        Tracker build(@NonNull Context context);
    }

    /**
     * SdkTracker returns true only for the event it sends, and false otherwise.
     */
    boolean process(@NonNull Event event, @NonNull MetaData metaData);
}
