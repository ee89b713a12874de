/*
 * Working implementation behind DiscoverManager.INSTANCE. It keeps the request parameters, base
 * URL and subscription key in mutable fields. getDiscoverResult hands DiscoverUtil.executeTask a
 * task that reads those fields, queues a DiscoverAppListRequest and waits for the answer, plus
 * listeners that pass the result or the failure on to the caller. setStaging switches both the
 * base URL and the analytics tracker, so call it before any setBaseUrl that is meant to override
 * it.
 */
package jp.co.valvilio.sdtd.discover;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.valvilio.sdtd.discover.analytics.AnalyticsTracker;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;
import jp.co.valvilio.sdtd.discover.ui.DiscoverPageFragment;
import jp.co.valvilio.sdtd.discover.ui.DiscoverSectionFragment;
import jp.co.valvilio.sdtd.versiontracker.VersionTracker;

class DiscoverManagerImp extends DiscoverManager {

    private static final String LOG_TAG = "DiscoverManagerImp";
    private Context mContext;
    private String mApplicationId;
    private String mApplicationRevision;
    private String mServiceId;
    private String mBaseUrl;
    private String mSubscriptionKey;
    private AnalyticsTracker mAnalyticsTracker;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    public DiscoverManagerImp(Context context, String applicationName, String applicationRevision, String serviceId, RequestQueue requestQueue, ImageLoader imageLoader) {
        mContext = context;
        mApplicationId = applicationName;
        mApplicationRevision = applicationRevision;
        mServiceId = serviceId;
        mQueue = requestQueue;
        mImageLoader = imageLoader;
        // Starts on production with no subscription key until the setters are called. The tracker
        // starts with the production application id.
        mBaseUrl = DiscoverConfig.BASE_URL_PROD;
        mSubscriptionKey = "";
        initializeTracker(false);
        trackAppVersion();
    }

    @Override
    public void setRequestParameters(String applicationName, String applicationRevision,
            String serviceId) {
        // A null argument leaves that parameter unchanged, so a caller can update just one of the
        // three.
        if (applicationName != null) {
            mApplicationId = applicationName;
        }
        if (applicationRevision != null) { 
            mApplicationRevision = applicationRevision;
        }
        if (serviceId != null) {
            mServiceId = serviceId;
        }
    }

    @Override
    public AnalyticsTracker getAnalyticsTracker() {
        return mAnalyticsTracker;
    }

    @Override
    public void setSubscriptionKey(String subscriptionKey) {
        mSubscriptionKey = subscriptionKey;
    }

    @Override
    public void setStaging(boolean isStaging) {
        // Overwrites any base URL set earlier with setBaseUrl and rebuilds the tracker with the
        // matching analytics application id.
        setBaseUrl(isStaging ? DiscoverConfig.BASE_URL_STG : DiscoverConfig.BASE_URL_PROD);
        initializeTracker(isStaging);
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    @Override
    public Future<DiscoverAppList> getDiscoverResult(final DiscoverListener listener, final DiscoverErrorListener errorListener) {

        // Throws on the calling thread, before any task is handed off.
        assertInitialized();

        return DiscoverUtil.executeTask(new Callable<DiscoverAppList>() {
            @Override
            public DiscoverAppList call() throws Exception {
                // RequestFuture serves as both the success and the error listener, which lets this
                // task block until the result arrives.
                RequestFuture<DiscoverAppList> requestFuture = RequestFuture.newFuture();
                // The fields are read when call() runs, not when getDiscoverResult is invoked. No
                // language is set, so the device's default locale applies.
                new DiscoverAppListRequest.Builder(mApplicationId, mApplicationRevision, mServiceId)
                        .setBaseUrl(mBaseUrl)
                        .setSubscriptionKey(mSubscriptionKey)
                        .build(requestFuture, requestFuture)
                        .queue(mQueue);

                // Waits at most 10 seconds. A timeout, an interruption or a Volley error surfaces
                // as an exception thrown from call().
                return requestFuture.get(10, TimeUnit.SECONDS);
            }
        }, new Response.Listener<DiscoverAppList>() {
            @Override
            public void onResponse(DiscoverAppList discoverAppList) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "Check result: " + discoverAppList);
                }
                if (listener != null) {
                    listener.onDiscoverResult(discoverAppList);
                }
            }
        }, new Response.Listener<Exception>() {
            @Override
            public void onResponse(Exception e) {
                // Failures are always logged, while results are logged only when DEBUG is on.
                Log.w(LOG_TAG, "Check failed: " + e.getClass().getSimpleName() + ", " + e.getMessage());
                if (errorListener != null) {
                    errorListener.onDiscoverError(e);
                }
            }
        });
    }

    @Override
    public Fragment newDiscoverPageFragment() {
        return DiscoverPageFragment.newInstance().build();
    }

    @Override
    public Fragment newDiscoverySectionFragment() {
        return DiscoverSectionFragment.newInstance().build();
    }

    @Override
    public ImageLoader getImageLoader() throws IllegalStateException {
        assertInitialized();
        // initialize always supplies a loader, so this only triggers when null was passed straight
        // to the constructor.
        if (mImageLoader == null) {
            throw new IllegalStateException("ImageLoader wasn't set when DiscoverManager.INSTANCE.initialize() was called.");
        }
        return mImageLoader;
    }

    private void assertInitialized() throws IllegalStateException {
        // initialize always supplies a queue, so this only catches a manager constructed directly
        // with a null queue.
        if (mQueue == null) {
            throw new IllegalStateException("DiscoverManager isn't initialized.");
        }
    }

    /**
     * Replaces the tracker on each call. The account id stays fixed, and the application id
     * depends on isStaging.
     */
    private void initializeTracker(boolean isStaging) {
        mAnalyticsTracker = new AnalyticsTracker.Builder(mContext)
                .setAccountId(DiscoverConfig.ANALYTICS_ACCOUNT_ID)
                .setApplicationId(isStaging ? DiscoverConfig.ANALYTICS_APPLICATION_ID_STG : DiscoverConfig.ANALYTICS_APPLICATION_ID)
                .build();
    }

    private void trackAppVersion() {
        // Registers this module's version with VersionTracker each time a manager is constructed.
        VersionTracker.from(mContext)
                .registerModule(VersionTracker.Module.MODULE_ANDROID_DISCOVER, "3.1.1");
    }

}
