package com.mivatra.main.admanager.adbanner;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner ads of the app's screens (missing from the tree; written from its callers). getBanner
 * gives a screen a frame holding a Google Mobile Ads banner of the ad unit named by a string
 * resource, and the screen passes its lifecycle on with onResume, onPause and onDestory, which go
 * to the banners made since the last onDestory.
 */
public class AdBannerManager {

    private static final List<PublisherAdView> adViews = new ArrayList<>();

    public static FrameLayout getBanner(Context context, int adValueResId) {
        FrameLayout banner = new FrameLayout(context);
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(AdSize.FLUID);
        adView.setAdUnitId(context.getString(adValueResId));
        banner.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
        adViews.add(adView);
        return banner;
    }

    public static void onResume() {
        for (PublisherAdView adView : adViews) {
            adView.resume();
        }
    }

    public static void onPause() {
        for (PublisherAdView adView : adViews) {
            adView.pause();
        }
    }

    public static void onDestory() {
        for (PublisherAdView adView : adViews) {
            adView.destroy();
        }
        adViews.clear();
    }
}
