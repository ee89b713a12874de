/*
 * Wraps a LinearLayout root for the ViewBinding contract; getRoot simply returns the stored
 * rootView field.
 */
package com.mivatra.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewHomeGroupContainerBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
