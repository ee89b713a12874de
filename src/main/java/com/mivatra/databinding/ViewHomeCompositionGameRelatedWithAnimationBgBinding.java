/*
 * Wraps a FrameLayout root for the ViewBinding contract; getRoot simply returns the stored
 * rootView field as is.
 */
package com.mivatra.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewHomeCompositionGameRelatedWithAnimationBgBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
