/*
 * Shows one row of discover-app tiles, one tile per column, inside a fragment. The column count
 * goes from the Builder into the arguments bundle, is read back in onCreate, and can be changed
 * later through setColumns, which rebuilds the row. Starting a load shows a progress bar and then
 * hands off to the base class. A result hides the progress bar and message and lays out the tiles,
 * while an error hides the progress bar and shows a message. Views are looked up in onCreateView,
 * so the row, result and error paths rely on it having run.
 */
package jp.co.valvilio.sdtd.discover.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.NetworkImageView;

import jp.co.valvilio.sdtd.discover.DiscoverManager;
import jp.co.valvilio.sdtd.discover.DiscoverUtil;
import jp.co.valvilio.sdtd.discover.R;
import jp.co.valvilio.sdtd.discover.models.DiscoverApp;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

public class DiscoverSectionFragment extends BaseDiscoverFragment {

    /**
     * Bundle key that Builder.build writes and onCreate reads.
     */
    private static final String ARG_COLUMNS = "columns";
    private static final int DEFAULT_COLUMNS = 3;

    private TextView mMessageView;
    private ProgressBar mProgressBar;
    private LinearLayout mLinearLayout;
    /**
     * Stays at 3 when the fragment has no arguments bundle or the bundle lacks the key.
     */
    private int mColumns = DEFAULT_COLUMNS;

    public static Builder newInstance() {
        return new Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumns = getArguments().getInt(ARG_COLUMNS, DEFAULT_COLUMNS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root =
                inflater.inflate(R.layout.discover_section_fragment, container, false);
        mMessageView = (TextView) root.findViewById(R.id.discover_message);
        mProgressBar = (ProgressBar) root.findViewById(R.id.discover_progress_bar);
        mLinearLayout = (LinearLayout) root.findViewById(R.id.discover_section);
        return root;
    }

    /**
     * Rebuilds the row at once from mLinearLayout, so it needs onCreateView to have run first.
     */
    public void setColumns(int columns) {
        this.mColumns = columns;
        showAppIcons();
    }

    /**
     * Always adds exactly mColumns tiles. For example, with 3 columns and 2 apps, the third tile
     * is inflated but left unfilled and unclickable. A zero or negative count adds no tiles.
     */
    private void showAppIcons() {
        mLinearLayout.removeAllViews();

        for (int i = 0; i < mColumns; i++) {
            LinearLayout appItem = (LinearLayout) getActivity().getLayoutInflater().
                    inflate(R.layout.discover_app_item, mLinearLayout, false);
            // Width 0 with weight 1 makes every tile, filled or empty, take an equal share of the
            // row's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1
            );

            // Fill data into views if we have data. Otherwise, show an empty view.
            if (i < mDiscoverApps.size()) {
                final DiscoverApp app = mDiscoverApps.get(i);

                // The icon URL is sized to the discover_section_icon_width dimension in pixels.
                // The loading drawable shows until the image loader delivers the image.
                NetworkImageView logo = ((NetworkImageView)
                        appItem.findViewById(R.id.discover_app_icon));
                logo.setDefaultImageResId(R.drawable.discover_icon_loading);
                ((NetworkImageView) appItem.findViewById(R.id.discover_app_icon))
                        .setImageUrl(DiscoverUtil.getImageUrlByWidth(
                                app.getAlternativeIconUrl(),
                                getActivity().getResources().getDimensionPixelSize(R.dimen.discover_section_icon_width)),
                                DiscoverManager.INSTANCE.getImageLoader()
                        );
                ((TextView) appItem.findViewById(R.id.discover_app_name))
                        .setText(app.getAlternativeName());
                // Visibility is set in both branches so the tag follows the app's flag, whatever
                // the layout's default is.
                if (app.isMarkedNew()) {
                    appItem.findViewById(R.id.discover_new_tag).setVisibility(View.VISIBLE);
                } else {
                    appItem.findViewById(R.id.discover_new_tag).setVisibility(View.GONE);
                }

                // app is final, so each listener captures its own tile's app and passes it to the
                // base class's onAppClicked.
                appItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAppClicked(app);
                    }
                });
            }

            mLinearLayout.addView(appItem, layoutParams);
        }
    }

    @Override
    protected void loadDiscoverApps() {
        // Shown before the base load begins; onDiscoverResult and onDiscoverError are the paths
        // that hide it again.
        mProgressBar.setVisibility(View.VISIBLE);
        super.loadDiscoverApps();
    }

    @Override
    public void onDiscoverResult(DiscoverAppList apps) {
        // The base handler runs first, before showAppIcons reads mDiscoverApps.
        super.onDiscoverResult(apps);

        // Hide message and progress and show icons.
        mProgressBar.setVisibility(View.GONE);
        mMessageView.setVisibility(View.GONE);
        showAppIcons();
    }

    @Override
    public void onDiscoverError(Exception e) {
        mProgressBar.setVisibility(View.GONE);
        // Only an exception whose cause is a Volley NoConnectionError gets the no-network text. A
        // NoConnectionError passed in directly, or any other cause, gets the general text.
        if (e.getCause() instanceof NoConnectionError) {
            showMessage(R.string.discover_error_no_network);
        } else {
            showMessage(R.string.discover_error_general);
        }
    }

    private void showMessage(int messageRes) {
        mMessageView.setText(messageRes);
        mMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Builder class for {@link DiscoverSectionFragment}.
     */
    public static class Builder {
        private int mColumns = DEFAULT_COLUMNS;

        Builder() {
        }

        /**
         * Sets the number of columns in layout.
         *
         * @param columns number of columns
         * @return Builder
         */
        public Builder columns(int columns) {
            this.mColumns = columns;
            return this;
        }

        /**
         * Each call creates a new fragment with its own bundle, so one Builder can produce several
         * fragments.
         */
        public DiscoverSectionFragment build() {
            DiscoverSectionFragment fragment = new DiscoverSectionFragment();

            Bundle args = new Bundle();
            args.putInt(ARG_COLUMNS, mColumns);
            fragment.setArguments(args);

            return fragment;
        }
    }

    @Override
    protected String getAppLaunchEventName() {
        // Event names handed to the base class for app launches and redirects from this preview
        // row.
        return "tapPreview";
    }

    @Override
    protected String getRedirectEventName() {
        return "redirectPreview";
    }
}
