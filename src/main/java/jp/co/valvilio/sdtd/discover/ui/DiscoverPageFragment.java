/*
 * Shows promoted apps in a grid with a progress bar and a message line, built on the loading,
 * caching and click handling of the base fragment. onCreateView must run before loadDiscoverApps
 * or onDiscoverResult, since both touch the views it assigns; the base onStart calls them only
 * after the view exists. Results replace the adapter's contents and hide the progress and message
 * views. Errors hide the progress bar and show either a network error text or a general one. A
 * visitPage analytics event is sent on each onCreate.
 */
package jp.co.valvilio.sdtd.discover.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.ImageLoader;

import jp.co.valvilio.sdtd.discover.DiscoverManager;
import jp.co.valvilio.sdtd.discover.R;
import jp.co.valvilio.sdtd.discover.models.DiscoverApp;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

public class DiscoverPageFragment extends BaseDiscoverFragment implements DiscoverAppAdapter.AppClickListener {

    private DiscoverAppAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView mMessageView;

    /**
     * Returns a Builder whose build method creates a fragment with no arguments.
     */
    public static Builder newInstance() {
        return new Builder();
    }

    public DiscoverPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiscoverManager.INSTANCE
                .getAnalyticsTracker()
                .newEvent("visitPage")
                .track();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_page_fragment, container, false);

        GridView gridView = view.findViewById(R.id.discover_gridview);
        mMessageView = view.findViewById(R.id.discover_message);
        mProgressBar = view.findViewById(R.id.discover_progress_bar);

        ImageLoader imageLoader = DiscoverManager.INSTANCE.getImageLoader();

        // The fragment itself is the click listener, so grid taps reach onAppClicked.
        mAdapter = new DiscoverAppAdapter(getActivity(), this, imageLoader);
        gridView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onAppClicked(DiscoverApp app) {
        super.onAppClicked(app);
    }

    @Override
    protected void loadDiscoverApps() {
        // Shown before the request starts, so the spinner stays visible until onDiscoverResult or
        // onDiscoverError hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        super.loadDiscoverApps();
    }

    @Override
    public void onDiscoverResult(DiscoverAppList list) {
        // The base call stores the list so it reaches the saved state before the views are
        // updated.
        super.onDiscoverResult(list);

        mProgressBar.setVisibility(View.GONE);
        mMessageView.setVisibility(View.GONE);
        mAdapter.updateAppList(list);
    }

    //Implements DiscoverErrorListener
    @Override
    public void onDiscoverError(Exception error) {
        mProgressBar.setVisibility(View.GONE);

        // Only a cause of type NoConnectionError selects the no-network text. Any other error,
        // including a NoConnectionError passed in directly rather than as the cause, shows the
        // general text.
        if (error.getCause() instanceof NoConnectionError) {
            showMessage(R.string.discover_error_no_network);
        } else {
            showMessage(R.string.discover_error_general);
        }
    }

    private void showMessage(int resId) {
        mMessageView.setText(resId);
        mMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Event names the base class uses for the tap and for the redirect that follows it.
     */
    @Override
    protected String getAppLaunchEventName() {
        return "tapPage";
    }

    @Override
    protected String getRedirectEventName() {
        return "redirectPage";
    }

    /**
     * build returns a new fragment with default state each time, and takes no options.
     */
    public static class Builder {

        public Builder() {
        }

        public DiscoverPageFragment build() {
            return new DiscoverPageFragment();
        }
    }
}
