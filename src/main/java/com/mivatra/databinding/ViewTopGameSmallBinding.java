/*
 * Wraps a single RelativeLayout root and returns it through the ViewBinding interface's getRoot
 * method, nothing more.
 */
package com.mivatra.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewTopGameSmallBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
