/*
 * Shows sponsor banners, one image per row; a tap opens the banner's page through
 * ContentNavigator. The banners field is package-visible and is read at count and bind time, so
 * while it is null the list shows no rows.
 */
package com.mivatra.main.content.top.homeadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatra.MivaTraApplication;
import com.mivatra.R;
import com.mivatra.main.content.view.AspectRatioImageView;
import com.mivatra.main.model.banner.BannerData;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.ImageLoader;

import java.util.List;

public class SponsorBannerAdapter extends RecyclerView.Adapter<SponsorBannerAdapter.BannerViewHolder> {
  List<BannerData.Banner> banners;

  @Override
  public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
    holder.bind(banners.get(position));
  }

  @NonNull
  @Override
  public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new BannerViewHolder(parent);
  }

  @Override
  public int getItemCount() {
    return banners != null ? banners.size() : 0;
  }

  static class BannerViewHolder extends RecyclerView.ViewHolder {
    private AspectRatioImageView bannerImage = null;

    public BannerViewHolder(@NonNull ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_item_footer_sponsor_banner, parent, false));
      bannerImage = itemView.findViewById(R.id.rotation_banner_image);
    }

    /**
     * Marks the network as ready in the application before navigating. The context is taken from
     * the clicked view and cast to Activity.
     */
    private static void onBannerClicked(BannerData.Banner banner, View view) {
      MivaTraApplication.setNetworkReady(true);

      ContentNavigator.getInstance().selectContent((Activity) view.getContext(), banner.selector,
          banner.page_url, banner.page_title);
    }

    void bind(BannerData.Banner banner) {
      // A failed image load is caught and printed, so the click listener below is still attached.
      try {
        ImageLoader.loadImage(bannerImage, banner.image_url);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      itemView.setOnClickListener((view) -> onBannerClicked(banner, view));
    }
  }
}
