/*
 * Wraps a single LinearLayout root and returns it through the ViewBinding interface's getRoot
 * method, nothing more.
 */
package com.mivatra.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewTopTeamMiddleBanner2Binding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
