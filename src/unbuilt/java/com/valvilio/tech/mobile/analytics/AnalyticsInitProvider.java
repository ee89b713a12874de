/*
 * Uses a content provider's onCreate, which Android runs at app startup, to set up the
 * AnalyticsManager singleton and apply defaults from the manifest-based configuration. The
 * provider serves no data: query, getType and insert return null, while delete and update return
 * 0.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Initializes the {@link AnalyticsManager} when the content provider is created at app startup.
 */
final public class AnalyticsInitProvider extends ContentProvider {

    private final Logger log = new Logger();

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Without a context nothing is initialized and only a warning is logged.
        if (context == null) {
            log.warn("Could not initialize: no app context found!");
        } else {
            AppAnalytics appAnalytics = new AppAnalyticsManifestConfig(context);
            // Ckp is initialized before AnalyticsManager.init, and the settings below are applied
            // only after init because they go through instance().
            Ckp.initialize(context);
            AnalyticsManager.init(context);
            log.debug("Initialized");

            // Set META-DATA based default settings
            AnalyticsManager.instance().enableLocation(appAnalytics.enableLocation());
            AnalyticsManager.instance().enablePageViewTracking(appAnalytics.enablePageViewTracking());
            AnalyticsManager.instance().setRatCookiesGlobally(appAnalytics.setRatCookiesGlobally());
            AnalyticsManager.instance().enableWebTracking(appAnalytics.enableWebTracking());
            Logger.setDebug(appAnalytics.enableDebugLog());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * This is the set of startup defaults read from the manifest, one flag per setting that
     * onCreate applies.
     */
    interface AppAnalytics {
        boolean enableLocation();

        boolean enablePageViewTracking();

        boolean setRatCookiesGlobally();

        boolean enableWebTracking();

        boolean enableDebugLog();
    }
}
