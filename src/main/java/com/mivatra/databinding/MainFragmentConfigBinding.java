/*
 * Exposes the ScrollView root of a layout through the ViewBinding getRoot contract, without
 * child-view fields.
 */
package com.mivatra.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MainFragmentConfigBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
