/*
 * Shows video entries as tappable cards with a thumbnail and title. Each tap navigates through
 * ContentNavigator using the entry's own selector, detail link and title.
 */
package com.mivatra.main.content.top.homeadapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.mivatra.R;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.main.navigation.ContentNavigator;
import com.bumptech.glide.Glide;

import java.util.List;

import feed.VideoEntry;

public class TikTokAdapter extends RecyclerView.Adapter<TikTokAdapter.TikTokViewHolder> {

  /**
   * While this is null, getItemCount reports zero rows.
   */
  List<VideoEntry> items = null;

  public TikTokAdapter(List<VideoEntry> items) {
    this.items = items;
  }

  @Override
  public void onBindViewHolder(@NonNull TikTokViewHolder holder, int position) {
    VideoEntry item = items.get(position);
    holder.bind(item);
  }

  @NonNull
  @Override
  public TikTokViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new TikTokViewHolder(parent);
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  static class TikTokViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbnail = null;
    private TextView titleView = null;

    public TikTokViewHolder(ViewGroup viewGroup) {
      super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_home_item_slider_card_tiktok, viewGroup, false));

      thumbnail = itemView.findViewById(R.id.thumbnail_image);
      titleView = itemView.findViewById(R.id.title);
    }

    /**
     * The Activity cast requires the list to be inflated from an Activity context; otherwise it
     * throws ClassCastException.
     */
    private void onItemClicked(VideoEntry videoEntry, View view) {
      ContentNavigator.getInstance().selectContent((Activity) itemView.getContext(),
          videoEntry.getSelector(), videoEntry.getDetailLink(), videoEntry.getTitle());
    }

    void bind(VideoEntry videoEntry) {
      // A null or malformed thumbnail link shows the loading drawable without making a network
      // request.
      if (videoEntry.getThumbnailLink() != null && URLUtil.isValidUrl(videoEntry.getThumbnailLink())) {
        Glide.with(itemView).load(Uri.parse(videoEntry.getThumbnailLink())).placeholder(R.drawable.loading).error(R.drawable.loading).into(thumbnail);
      } else {
        Glide.with(itemView).load(R.drawable.loading).into(thumbnail);
      }
      titleView.setText(videoEntry.getTitle());
      // The listener is re-set on every bind so that a recycled holder opens the entry it
      // currently shows.
      itemView.setOnClickListener((view) -> onItemClicked(videoEntry, view));
    }
  }
}
