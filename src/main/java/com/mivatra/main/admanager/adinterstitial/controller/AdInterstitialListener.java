package com.mivatra.main.admanager.adinterstitial.controller;

import com.mivatra.main.admanager.adinterstitial.adtype.AdType;

/**
 * What the interstitial manager tells its screen about one ad.
 */
public interface AdInterstitialListener {
    void onReceiveInterstitialAd(AdType adType);

    void onFailToReceiveInterstitialAd(AdType adType);

    void onCloseAd(AdType adType);

    void onClickAd(AdType adType);

    void onShowInterstitial(boolean isSuccess);
}
