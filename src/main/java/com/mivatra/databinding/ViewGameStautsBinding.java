/*
 * Wraps a RelativeLayout root for the ViewBinding contract; getRoot simply returns the stored
 * rootView field.
 */
package com.mivatra.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewGameStautsBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
