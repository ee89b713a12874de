/*
 * Wraps a CardView root for the ViewBinding contract; getRoot simply returns the stored rootView
 * field.
 */
package com.mivatra.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ViewHomeItemSliderCardCommonEmphasizeBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
