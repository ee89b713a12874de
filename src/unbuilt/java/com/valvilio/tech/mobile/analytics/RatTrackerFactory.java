/*
 * Reads the endpoint, account ID, app ID and advertising-ID flag from an AppRatManifestConfig,
 * initializes the RatTracker singleton with them, and applies the flag before returning it.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;

final class RatTrackerFactory implements Tracker.TrackerFactory {
    @Override
    public Tracker build(Context context) {
        AppRat rat = new AppRatManifestConfig(context);
        RatTracker tracker = RatTracker.initialize(context, new RatTracker.RatConfig(rat.ratEndpoint(), rat.accountId(), rat.appId()));
        tracker.trackAdvertisingIdentifier(rat.trackAdvertisingId());
        return tracker;
    }

    interface AppRat {
        String ratEndpoint();

        int accountId();

        int appId();

        boolean trackAdvertisingId();
    }
}
