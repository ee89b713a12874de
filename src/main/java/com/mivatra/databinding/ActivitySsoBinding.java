package com.mivatra.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout activity_sso.xml.
 */
public final class ActivitySsoBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  /**
   * Typed as the layout's root class, so callers get a ConstraintLayout without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
