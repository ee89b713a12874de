/*
 * Shows video cards using the common slider card layout. bind picks one thumbnail URL from each
 * video's thumbnail list and loads it with Glide. A tap opens the video's watch URL through
 * ContentNavigator, with a selector read from a string resource rather than taken from the video.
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

import feed.YouTubeVideo;

public class YouTubeAdapter extends RecyclerView.Adapter<YouTubeAdapter.YouTubeViewHolder> {

  List<YouTubeVideo> items = null;

  public YouTubeAdapter(List<YouTubeVideo> items) {
    this.items = items;
  }

  @Override
  public void onBindViewHolder(@NonNull YouTubeViewHolder holder, int position) {
    YouTubeVideo item = items.get(position);
    holder.bind(item);
  }

  @NonNull
  @Override
  public YouTubeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new YouTubeViewHolder(parent);
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  static class YouTubeViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbnail = null;
    private TextView titleView = null;

    public YouTubeViewHolder(ViewGroup viewGroup) {
      super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_home_item_slider_card_common, viewGroup, false));

      thumbnail = itemView.findViewById(R.id.thumbnail_image);
      titleView = itemView.findViewById(R.id.title);
    }

    /**
     * Every video uses the same selector from resources, paired with its watch URL and title.
     */
    private void onItemClicked(YouTubeVideo youTubeVideo, View view) {
      ContentNavigator.getInstance().selectContent((Activity) itemView.getContext(),
          itemView.getContext().getString(R.string.selector_key_webview_a),
          youTubeVideo.getWatchUrl(), youTubeVideo.getTitle());
    }

    void bind(YouTubeVideo youTubeVideo) {
      // The first thumbnail whose quality is "high" or "medium" wins, whichever comes first in the
      // list; otherwise the last URL seen is kept. Example: [default, medium, high] picks medium,
      // and [default, standard] picks standard. An empty list leaves "", which isValidUrl rejects,
      // so the loading drawable is shown. A null quality throws NullPointerException at
      // equalsIgnoreCase.
      String thumbnailUrl = "";
      for (YouTubeVideo.Thumbnail videoThumbnail : youTubeVideo.getThumbnails()) {
        if (videoThumbnail.getQuality().equalsIgnoreCase("high")) {
          thumbnailUrl = videoThumbnail.getUrl();
          break;
        } else if (videoThumbnail.getQuality().equalsIgnoreCase("medium")) {
          thumbnailUrl = videoThumbnail.getUrl();
          break;
        } else {
          // otherwise keep the latest thumbnail url
          thumbnailUrl = videoThumbnail.getUrl();
        }
      }
      // A null URL from the selected thumbnail, or a malformed one, shows the loading drawable
      // instead of making a request.
      if (thumbnailUrl != null && URLUtil.isValidUrl(thumbnailUrl)) {
        Glide.with(thumbnail).load(Uri.parse(thumbnailUrl)).placeholder(R.drawable.loading).error(R.drawable.loading).into(thumbnail);
      } else {
        Glide.with(thumbnail).load(R.drawable.loading).into(thumbnail);
      }
      titleView.setText(youTubeVideo.getTitle());
      // The listener is replaced on each bind so that a recycled holder opens the video it
      // currently shows.
      itemView.setOnClickListener((view) -> onItemClicked(youTubeVideo, view));
    }
  }
}
