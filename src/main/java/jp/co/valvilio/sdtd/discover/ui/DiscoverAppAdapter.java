/*
 * Feeds the app grid. It keeps its own copy of the app list, inflates or recycles one item view
 * per position, and binds each app's alternative name, a sized icon loaded through the Volley
 * ImageLoader, and a new-tag marker. Each bound view gets a click listener that forwards that
 * view's app to the AppClickListener supplied by the fragment.
 */
package jp.co.valvilio.sdtd.discover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import jp.co.valvilio.sdtd.discover.DiscoverUtil;
import jp.co.valvilio.sdtd.discover.R;
import jp.co.valvilio.sdtd.discover.models.DiscoverApp;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

/**
 * Adapter which holds list of Discover apps
 */
class DiscoverAppAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Owned by the adapter and never replaced; updateAppList swaps its contents instead.
     */
    private final DiscoverAppList mServiceList;
    private final ImageLoader mImageLoader;

    private final AppClickListener mListener;

    public DiscoverAppAdapter(Context context, AppClickListener listener, ImageLoader imageLoader) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mServiceList = new DiscoverAppList();
        mImageLoader = imageLoader;
        mListener = listener;
    }

    /**
     * Copies the apps into the adapter's own list, so later changes to the passed list do not
     * affect the grid, then asks the view to redraw.
     */
    public void updateAppList(DiscoverAppList list) {
        mServiceList.setApps(list.getAll());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mServiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled view is available, so a new one is inflated and its
        // holder is stored in the tag. Recycled views reuse that holder and skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.discover_app_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DiscoverApp app = mServiceList.get(position);

        holder.mNameTextView.setText(app.getAlternativeName());

        // Every icon setting is reapplied on each bind because a recycled view may still carry the
        // previous app's image state.
        holder.mNetworkImageView.setDefaultImageResId(R.drawable.discover_icon_loading);
        holder.mNetworkImageView.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.discover_page_icon_width);
        holder.mNetworkImageView.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.discover_page_icon_height);
        // The URL passed is derived from the alternative icon URL and the icon width in pixels,
        // the same dimension used for the layout width above.
        holder.mNetworkImageView.setImageUrl(DiscoverUtil.getImageUrlByWidth(app.getAlternativeIconUrl(),
                mContext.getResources().getDimensionPixelSize(R.dimen.discover_page_icon_width)), mImageLoader);

        // Visibility is set in both branches so that a recycled view marked new for one app does
        // not keep the tag for the next app.
        if (app.isMarkedNew()) {
            holder.mNewTagImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mNewTagImageView.setVisibility(View.GONE);
        }

        // A fresh listener is set on each bind so it captures this position's app rather than the
        // app the view showed before it was recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAppClicked(app);
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views, looked up once per inflated item.
     */
    private static class ViewHolder {

        final TextView mNameTextView;
        final NetworkImageView mNetworkImageView;
        final ImageView mNewTagImageView;

        public ViewHolder(View view) {
            mNameTextView = view.findViewById(R.id.discover_app_name);
            mNetworkImageView = view.findViewById(R.id.discover_app_icon);
            mNewTagImageView = view.findViewById(R.id.discover_new_tag);
        }
    }

    /**
     * Implemented by the page fragment to receive taps on grid items.
     */
    public interface AppClickListener {

        void onAppClicked(DiscoverApp app);
    }
}
