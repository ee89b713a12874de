/*
 * Shared base for fragments that fetch the promoted app list through DiscoverManager, keep it
 * across recreation through saved state, and reload it when the install-change helper reports a
 * change. onStart either requests the list or replays the cached one into onDiscoverResult, which
 * subclasses override to render it, and onStop cancels the pending request. Taps go through
 * onAppClicked, which tries the app's own launch intent first and falls back to a store intent. It
 * logs analytics events whose names the subclasses supply.
 */
package jp.co.valvilio.sdtd.discover.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Future;

import jp.co.valvilio.sdtd.discover.DiscoverManager;
import jp.co.valvilio.sdtd.discover.models.DiscoverApp;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

abstract class BaseDiscoverFragment extends Fragment implements DiscoverManager.DiscoverListener,
        DiscoverManager.DiscoverErrorListener, AppInstallChangeHelper.AppInstallChangeInterface {

    /**
     * Bundle key for the saved list. It is the page fragment's class name, and every subclass uses
     * it.
     */
    private static final String ARGS_APP_LIST = DiscoverPageFragment.class.getSimpleName();

    private Future<?> mServiceFuture = null;
    protected DiscoverAppList mDiscoverApps = new DiscoverAppList();
    private AppInstallChangeHelper mAppInstallChangeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Replaces the default empty list with the saved one, so onStart can show it without
            // making a new request.
            mDiscoverApps = savedInstanceState.getParcelable(ARGS_APP_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_APP_LIST, mDiscoverApps);
    }

    @Override
    public void onStart() {
        super.onStart();

        mAppInstallChangeHelper = new AppInstallChangeHelper();
        // Created and registered on each start and paired with the onStop call below, so install
        // changes trigger reloads only between those two calls.
        mAppInstallChangeHelper.onStart(getActivity(), this);

        if (mDiscoverApps.size() == 0) {
            loadDiscoverApps();
        } else {
            onDiscoverResult(mDiscoverApps);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any in-flight request before the helper is unregistered.
        if (mServiceFuture != null)
            mServiceFuture.cancel(true);
        mAppInstallChangeHelper.onStop(getActivity());
    }

    @Override
    public void onAppInstallChange() {
        loadDiscoverApps();
    }

    protected void loadDiscoverApps() {
        // Cancelling the previous future first keeps only the newest request tracked. This
        // matters, for example, when an install change arrives while the first load is still
        // running.
        if (mServiceFuture != null)
            mServiceFuture.cancel(true);

        mServiceFuture = DiscoverManager.INSTANCE.getDiscoverResult(this, this);
    }

    @Override
    public void onDiscoverResult(DiscoverAppList list) {
        mDiscoverApps = list;
    }


    protected void onAppClicked(DiscoverApp app) {
        // The tap event carries a null store URL. The redirect event below records either "app
        // launched" or the store URL that was used.
        track(getAppLaunchEventName(), null, app.getAppId());
        try {
            Intent appLaunchIntent = app.getAppLaunchIntent(getActivity());
            if (appLaunchIntent == null) {
                // A null launch intent is thrown as a NullPointerException so it takes the same
                // store fallback as an activity that cannot be found.
                throw new NullPointerException();
            } else {
                startActivity(appLaunchIntent);
                track(getRedirectEventName(), "app launched", app.getAppId());
            }
        } catch (NullPointerException | ActivityNotFoundException e) {
            Intent intent = app.launchMarketIntent(getActivity());
            if (intent != null) {
                startActivity(intent);
                track(getRedirectEventName(), intent.getDataString(), app.getAppId());
            }
        }
    }

    private void track(String eventName, String storeUrl, String appId) {
        DiscoverManager.INSTANCE.getAnalyticsTracker()
                .newEvent(eventName)
                .customField("prApp", appId)
                .customField("prStoreUrl", storeUrl)
                .track();
    }

    abstract protected String getRedirectEventName();

    abstract protected String getAppLaunchEventName();
}
