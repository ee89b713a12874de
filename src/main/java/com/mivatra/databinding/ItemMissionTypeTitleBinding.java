/*
 * Wraps a layout whose root is a single TextView and exposes it only through getRoot, with no
 * separate field. inflate builds the tree and hands its root to bind.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.mivatra.R;

public final class ItemMissionTypeTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemMissionTypeTitleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMissionTypeTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mission_type_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMissionTypeTitleBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the cast and be stored silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than TextView throws ClassCastException here.
    return new ItemMissionTypeTitleBinding((TextView) rootView);
  }
}
