package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads SDK's {@code AdsManagerLoadedEvent} (not served by the registry). The
 * stand-in {@link AdsLoader} brings no ad, so it never sends this event.
 */
public interface AdsManagerLoadedEvent {

    AdsManager getAdsManager();
}
