package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's {@code PublisherInterstitialAd} (not served by the
 * registry): a full-screen ad whose requests go as the banner stand-in's do, fetching nothing and
 * answering "no fill", so it is never loaded and has nothing to show. Only the members that the
 * callers use.
 */
public final class PublisherInterstitialAd {

    private final PublisherAdView request;

    public PublisherInterstitialAd(Context context) {
        request = new PublisherAdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        request.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        request.setAdListener(adListener);
    }

    public void loadAd(PublisherAdRequest adRequest) {
        request.loadAd(adRequest);
    }

    /** No request fetches an ad, so none is ever loaded or shown. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
