/*
 * Wraps a single FrameLayout root and returns it through the ViewBinding interface's getRoot
 * method, nothing more.
 */
package com.mivatra.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewHomeItemFooterSponsorBannerBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
