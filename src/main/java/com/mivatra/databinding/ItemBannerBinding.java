/*
 * View binding for item_banner, whose layout has no child views to look up. bind only checks the
 * root and casts it, and inflate inflates without attaching, optionally adds the view to the
 * parent, then calls bind.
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

/**
 * Binding for item_banner, whose root is the banner image itself.
 */
public final class ItemBannerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemBannerBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the ImageView itself. When attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerBinding bind(@NonNull View rootView) {
    // With no child lookup, this check is the only place a null root is caught; it throws
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the layout's root is not an ImageView.
    return new ItemBannerBinding((ImageView) rootView);
  }
}
