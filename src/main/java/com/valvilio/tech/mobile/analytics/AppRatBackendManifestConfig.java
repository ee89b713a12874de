/*
 * Reads the RAT endpoint string from the application's manifest meta-data once, at construction,
 * and hands it out through ratEndpoint. The constructor starts from an empty Bundle and swaps in
 * the manifest bundle only when the package lookup succeeds and meta-data exists, so later reads
 * never see a null bundle.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's configuration declared in the manifest, if any.
 */
public final class AppRatBackendManifestConfig implements AppRatBackend {
    private static final String PREFIX = "com.valvilio.tech.mobile.analytics.";
    private static final String KEY_RAT_ENDPOINT = PREFIX + "RATEndpoint";

    /**
     * Starts empty so lookups fall back to their defaults when the manifest declares no meta-data
     * or the lookup throws.
     */
    private Bundle metaData = new Bundle();

    public AppRatBackendManifestConfig(final Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;

            if (metaData != null) {
                this.metaData = metaData;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // Unlikely to ever happen but we'll be safe.
        }
    }

    @Override
    public String ratEndpoint() {
        // A missing key yields the empty string, which AnalyticsManager treats as a signal to use
        // the production endpoint.
        return metaData.getString(KEY_RAT_ENDPOINT, "");
    }
}
