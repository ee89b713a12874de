package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads SDK's {@code AdErrorEvent} (not served by the registry): the event
 * that the stand-in {@link AdsLoader} sends when a request brings no ad.
 */
public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
