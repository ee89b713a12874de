/*
 * Wraps a plain View root for the ViewBinding contract; getRoot returns the stored rootView field.
 */
package com.mivatra.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MainViewConfigHrBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
