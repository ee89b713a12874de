package com.mivatra.main.admanager.adbanner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Banner ads of the app's screens (missing from the tree; written from its callers). getBanner
 * gives a screen the frame for the banner of the ad unit named by a string resource, and the
 * screen passes its lifecycle on with onResume, onPause and onDestory. No banner ads SDK is in the
 * build, so the frame holds no ad view and the lifecycle calls have nothing to pass on.
 */
public class AdBannerManager {

    public static FrameLayout getBanner(Context context, int adValueResId) {
        FrameLayout banner = new FrameLayout(context);
        banner.setTag(context.getString(adValueResId));
        return banner;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestory() {
    }
}
