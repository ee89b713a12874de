/*
 * Lazily makes one shared instance that owns a single AdInterstitialManager, so every caller of
 * getInterstitialManager reaches the same listener and loaded ad.
 */
package com.mivatra.main.admanager.adinterstitial;

import android.app.Activity;

import com.mivatra.main.admanager.adinterstitial.controller.AdInterstitialManager;

/**
 * The app's one interstitial manager, made when the shell starts.
 */
public class MAInterstitial {

    private static MAInterstitial instance;

    private final AdInterstitialManager interstitialManager = new AdInterstitialManager();

    public static MAInterstitial getInstance() {
        if (instance == null) {
            instance = new MAInterstitial();
        }
        return instance;
    }

    /**
     * Only makes sure the shared instance exists before any screen asks for the manager.
     */
    public static void initializeInterstitial(Activity activity) {
        getInstance();
    }

    public AdInterstitialManager getInterstitialManager() {
        return interstitialManager;
    }
}
