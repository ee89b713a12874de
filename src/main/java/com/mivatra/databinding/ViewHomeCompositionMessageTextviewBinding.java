/*
 * Wraps a single TextView root for the ViewBinding contract; getRoot returns the stored rootView
 * field.
 */
package com.mivatra.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewHomeCompositionMessageTextviewBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
