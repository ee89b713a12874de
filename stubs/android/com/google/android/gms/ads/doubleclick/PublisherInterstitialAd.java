package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's {@code PublisherInterstitialAd} (not served by the
 * registry): a full-screen ad whose requests fetch nothing from the network and answer "no fill"
 * (error code 3) on the main thread, as the SDK does when it has no ad, so it is never loaded and
 * has nothing to show. Only the members that the callers use.
 */
public final class PublisherInterstitialAd {

    private AdListener adListener;
    private String adUnitId;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(PublisherAdView.ERROR_CODE_NO_FILL);
        });
    }

    /** No request fetches an ad, so none is ever loaded or shown. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
