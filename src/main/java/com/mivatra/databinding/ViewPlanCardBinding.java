/*
 * bind wraps a given root after a null check and a cast; there is no inflate method, so the view
 * must already exist when bind is called.
 */
package com.mivatra.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the included view_plan_card layout, whose FrameLayout root holds no bound children.
 */
public final class ViewPlanCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ViewPlanCardBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlanCardBinding bind(@NonNull View rootView) {
    // An explicit null check is needed because the @NonNull annotation is not enforced at runtime;
    // the message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ViewPlanCardBinding((FrameLayout) rootView);
  }
}
