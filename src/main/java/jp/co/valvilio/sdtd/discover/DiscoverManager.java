/*
 * Abstract entry point for the discover feature, reached through the static INSTANCE. Until
 * initialize runs, INSTANCE is a stub whose methods all throw IllegalStateException. initialize
 * supplies a Volley queue or image loader when either is missing, then builds a DiscoverManagerImp
 * and stores it in INSTANCE, replacing any earlier manager.
 */
package jp.co.valvilio.sdtd.discover;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.Future;

import jp.co.valvilio.sdtd.discover.analytics.AnalyticsTracker;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

public abstract class DiscoverManager {

    /**
     * Read by subclasses: when true, DiscoverManagerImp logs each successful result.
     */
    protected static boolean DEBUG = false;

    /**
     * Volatile, so a manager stored by initialize on one thread is visible to callers on other
     * threads.
     */
    public static volatile DiscoverManager INSTANCE = new DiscoverManagerNotInitialized();

    public static DiscoverManager initialize(Context context, String applicationName, String applicationRevision, String serviceId) {
        return initialize(context, applicationName, applicationRevision, serviceId, null, null);
    }

    public static DiscoverManager initialize(Context context, String applicationName, String applicationRevision, String serviceId, RequestQueue queue, ImageLoader imageLoader) {
        // A queue created here is started at once so that requests added later get processed.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
            queue.start();
        }
        if (imageLoader == null) {
            // This cache stores nothing and always misses, so every image is loaded through the
            // queue.
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String s) {
                    return null;
                }

                @Override
                public void putBitmap(String s, Bitmap bitmap) {

                }
            });
        }

        INSTANCE = new DiscoverManagerImp(context, applicationName, applicationRevision, serviceId, queue, imageLoader);
        return INSTANCE;
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public abstract AnalyticsTracker getAnalyticsTracker();
    public abstract void setSubscriptionKey(String key);
    public abstract void setRequestParameters(String applicationName, String applicationRevision, String serviceId);
    public abstract void setStaging(boolean setStaging);
    public abstract void setBaseUrl(String baseUrl);
    public abstract Future<DiscoverAppList> getDiscoverResult(DiscoverListener listener, DiscoverErrorListener errorListener);
    public abstract Fragment newDiscoverPageFragment();
    public abstract Fragment newDiscoverySectionFragment();
    public abstract ImageLoader getImageLoader() throws IllegalStateException;

    public interface DiscoverErrorListener {
        void onDiscoverError(final Exception t);
    }

    public interface DiscoverListener {
        void onDiscoverResult(final DiscoverAppList discoverAppList);
    }
}
