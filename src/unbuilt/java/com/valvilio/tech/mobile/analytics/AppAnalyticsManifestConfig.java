/*
 * Supplies the analytics on/off settings declared in the app manifest's meta-data, falling back to
 * the DEFAULT_ constants when a key is absent. The Bundle is fetched once in the constructor and
 * stays empty if the lookup fails or the manifest declares none. Every getter reads only that
 * snapshot, so later manifest queries never reach the PackageManager.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's analytics configuration options declared in the manifest, if any.
 */
public final class AppAnalyticsManifestConfig implements AnalyticsInitProvider.AppAnalytics {
    /**
     * Location, page-view tracking and global RAT cookies are on, and debug logging and web
     * tracking are off, unless the manifest overrides them.
     */
    private static final boolean DEFAULT_ENABLE_LOCATION = true;
    private static final boolean DEFAULT_ENABLE_PAGE_VIEW_TRACKING = true;
    private static final boolean DEFAULT_ENABLE_DEBUG_LOG = false;
    private static final boolean DEFAULT_SET_RAT_COOKIES_GLOBALLY = true;
    private static final boolean DEFAULT_ENABLE_WEB_TRACKING = false;

    /**
     * Each manifest key is this prefix followed by the option name, for example PREFIX +
     * "EnableWebTracking".
     */
    private static final String PREFIX = "com.valvilio.tech.mobile.analytics.";
    private static final String KEY_ENABLE_LOCATION = PREFIX + "EnableLocation";
    private static final String KEY_ENABLE_PAGE_VIEW_TRACKING = PREFIX + "EnablePageViewTracking";
    private static final String KEY_ENABLE_DEBUG_LOG = PREFIX + "EnableDebugLog";
    private static final String KEY_SET_RAT_COOKIES_GLOBALLY = PREFIX + "SetRatCookiesGlobally";
    private static final String KEY_ENABLE_WEB_TRACKING = PREFIX + "EnableWebTracking";

    /**
     * Empty until the constructor swaps in the manifest bundle, so the getters never dereference
     * null.
     */
    private Bundle metaData = new Bundle();

    public AppAnalyticsManifestConfig(final Context context) {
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
    public boolean enableLocation() {
        // Bundle.getBoolean returns the default when the key is missing or holds a value that is
        // not a boolean.
        return metaData.getBoolean(KEY_ENABLE_LOCATION, DEFAULT_ENABLE_LOCATION);
    }

    @Override
    public boolean enablePageViewTracking() {
        return metaData.getBoolean(KEY_ENABLE_PAGE_VIEW_TRACKING, DEFAULT_ENABLE_PAGE_VIEW_TRACKING);
    }

    @Override
    public boolean enableDebugLog() {
        return metaData.getBoolean(KEY_ENABLE_DEBUG_LOG, DEFAULT_ENABLE_DEBUG_LOG);
    }

    @Override
    public boolean setRatCookiesGlobally() {
        return metaData.getBoolean(KEY_SET_RAT_COOKIES_GLOBALLY, DEFAULT_SET_RAT_COOKIES_GLOBALLY);
    }

    @Override
    public boolean enableWebTracking() {
        return metaData.getBoolean(KEY_ENABLE_WEB_TRACKING, DEFAULT_ENABLE_WEB_TRACKING);
    }
}
