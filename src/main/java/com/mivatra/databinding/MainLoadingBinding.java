/*
 * Wraps a FrameLayout root for the ViewBinding contract; getRoot returns the stored rootView
 * field.
 */
package com.mivatra.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MainLoadingBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
