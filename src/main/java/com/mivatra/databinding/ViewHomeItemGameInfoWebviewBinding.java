/*
 * Wraps a ConstraintLayout root for the ViewBinding contract; getRoot simply returns the stored
 * rootView field as is.
 */
package com.mivatra.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewHomeItemGameInfoWebviewBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
