package com.mivatra.main.admanager.adinterstitial.controller;

import android.app.Activity;

import com.mivatra.main.admanager.adinterstitial.adtype.AdType;

/**
 * Loads and shows one interstitial ad for MAInterstitialActivity. No ad source is built into the
 * app, so every type answers "no ad" and the screen goes on without one.
 */
public class AdInterstitialManager {

    private AdInterstitialListener adListener;
    private AdType loadedAdType;

    public void setAdListener(AdInterstitialListener listener) {
        adListener = listener;
    }

    public void loadInterstitial(AdType adType, Activity activity) {
        loadedAdType = null;
        if (adListener != null) {
            adListener.onFailToReceiveInterstitialAd(adType);
        }
    }

    /** Shows the loaded ad; without one, tells the listener that nothing was shown. */
    public void showInterstitial() {
        if (adListener != null) {
            adListener.onShowInterstitial(loadedAdType != null);
        }
    }

    public void onActivityDestory() {
        adListener = null;
        loadedAdType = null;
    }
}
