/*
 * Placeholder held by DiscoverManager.INSTANCE before initialize is called. Every method throws
 * IllegalStateException naming DiscoverManager#initialize(), so use before initialization fails at
 * once instead of through null fields.
 */
package jp.co.valvilio.sdtd.discover;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;

import java.util.concurrent.Future;

import jp.co.valvilio.sdtd.discover.analytics.AnalyticsTracker;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

class DiscoverManagerNotInitialized extends DiscoverManager {

    /**
     * Always throws, so no method of this class ever returns normally.
     */
    private void notInitialized() {
        throw new IllegalStateException("Not initialized! Did you forget to call " + DiscoverManager.class.getName() + "#initialize()?");
    }

    @Override
    public AnalyticsTracker getAnalyticsTracker() {
        notInitialized();
        // Never reached; it is there only because the method must return a value.
        return null;
    }

    @Override
    public void setSubscriptionKey(String subscriptionKey) {
        notInitialized();
    }

    @Override
    public void setRequestParameters(String applicationName, String applicationRevision, String serviceId) {
        notInitialized();
    }

    @Override
    public void setStaging(boolean isStaging) {
        notInitialized();
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        notInitialized();
    }

    @Override
    public Future<DiscoverAppList> getDiscoverResult(DiscoverListener listener, DiscoverErrorListener errorListener) {
        // No task is started and neither listener is called.
        notInitialized();
        return null;
    }

    @Override
    public Fragment newDiscoverPageFragment() {
        notInitialized();
        return null;
    }

    @Override
    public Fragment newDiscoverySectionFragment() {
        notInitialized();
        return null;
    }

    @Override
    public ImageLoader getImageLoader() throws IllegalStateException {
        notInitialized();
        return null;
    }

}
