/*
 * Wraps a layout whose root is a single ImageView, exposed both through getRoot and as
 * bannerImage, which is the same object. inflate builds the tree and hands its root to bind, which
 * only casts it.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.mivatra.R;

public final class ItemMissionTypeBannerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView bannerImage;

  private ItemMissionTypeBannerBinding(@NonNull ImageView rootView,
      @NonNull ImageView bannerImage) {
    this.rootView = rootView;
    this.bannerImage = bannerImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMissionTypeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mission_type_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMissionTypeBannerBinding bind(@NonNull View rootView) {
    // A null root would pass the casts below and be stored, so it is rejected here with the
    // parameter's name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed; a root that is not an ImageView throws ClassCastException.
    ImageView bannerImage = (ImageView) rootView;

    return new ItemMissionTypeBannerBinding((ImageView) rootView, bannerImage);
  }
}
