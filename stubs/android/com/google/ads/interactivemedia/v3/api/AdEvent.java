package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads SDK's {@code AdEvent} (not served by the registry): an event of an
 * ads manager. The stand-in never makes an ads manager, so it sends none; only the event types
 * that the callers handle are listed.
 */
public interface AdEvent {

    enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    AdEventType getType();
}
