package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IMA ads SDK's {@code AdsLoader} (not served by the registry). No ad server can
 * be reached here, so every request is answered, on the main thread after the call returns, with
 * an {@link AdErrorEvent} saying that no ad was returned: the callers then play their content.
 */
public class AdsLoader {

    /** Told when an ads manager has loaded; this stand-in never loads one. */
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final ImaSdkSettings settings;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdsLoader(ImaSdkSettings settings) {
        this.settings = settings;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        final AdErrorEvent event = new AdErrorEvent(
                new AdError("No ad returned for " + request.getAdTagUrl()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onAdError(event);
                }
            }
        });
    }

    /** Tells the loader that the content has ended (a post-roll may follow); nothing to do here. */
    public void contentComplete() {
    }
}
