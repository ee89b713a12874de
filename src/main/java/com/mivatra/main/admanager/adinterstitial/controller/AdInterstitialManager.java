package com.mivatra.main.admanager.adinterstitial.controller;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mivatra.R;
import com.mivatra.main.admanager.adinterstitial.adtype.AdType;

/**
 * Loads and shows one interstitial ad for MAInterstitialActivity through Google Mobile Ads, on the
 * app's ad unit, and tells the listener what the SDK answers, tagged with the requested type.
 */
public class AdInterstitialManager {

    private AdInterstitialListener adListener;
    private PublisherInterstitialAd interstitialAd;

    public void setAdListener(AdInterstitialListener listener) {
        adListener = listener;
    }

    public void loadInterstitial(AdType adType, Activity activity) {
        interstitialAd = new PublisherInterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.ad_value_all));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adListener != null) adListener.onReceiveInterstitialAd(adType);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (adListener != null) adListener.onFailToReceiveInterstitialAd(adType);
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) adListener.onCloseAd(adType);
            }

            @Override
            public void onAdClicked() {
                if (adListener != null) adListener.onClickAd(adType);
            }
        });
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    /** Shows the loaded ad; without one, tells the listener that nothing was shown. */
    public void showInterstitial() {
        boolean loaded = interstitialAd != null && interstitialAd.isLoaded();
        if (loaded) {
            interstitialAd.show();
        }
        if (adListener != null) {
            adListener.onShowInterstitial(loaded);
        }
    }

    public void onActivityDestory() {
        adListener = null;
        interstitialAd = null;
    }
}
