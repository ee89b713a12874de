/*
 * Wraps a layout whose root view is itself a ViewPager2, so the root and the single pager field
 * are the same object. inflate builds the tree and hands its root to bind, which needs no child
 * lookup.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.mivatra.R;

public final class ItemMissionMainHorizontalBinding implements ViewBinding {
  @NonNull
  private final ViewPager2 rootView;

  @NonNull
  public final ViewPager2 pager;

  private ItemMissionMainHorizontalBinding(@NonNull ViewPager2 rootView,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ViewPager2 getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMissionMainHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mission_main_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMissionMainHorizontalBinding bind(@NonNull View rootView) {
    // A null root would pass the cast below unnoticed and be stored, so it is rejected here with
    // the parameter's name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly, and a root of any other type throws ClassCastException.
    ViewPager2 pager = (ViewPager2) rootView;

    return new ItemMissionMainHorizontalBinding((ViewPager2) rootView, pager);
  }
}
