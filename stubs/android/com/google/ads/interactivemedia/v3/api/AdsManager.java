package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads SDK's {@code AdsManager} (not served by the registry): plays the loaded
 * ads. The stand-in {@link AdsLoader} brings no ad, so no ads manager is ever made; only the
 * members that the callers use are declared.
 */
public interface AdsManager {

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();
}
