package com.mivatra.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout activity_home_poll_detail.xml.
 */
public final class ActivityHomePollDetailBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  /**
   * Typed as the layout's root class, so callers get a LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
