/*
 * View binding for the mission screen layout. bind looks up each required child by id, wraps the
 * nested header in its own binding, and passes them all to the private constructor. Both inflate
 * overloads create the layout and hand its root to bind. A missing child stops construction with a
 * NullPointerException that names that id.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * A view binding class for the layout activity_mission.xml.
 */
public final class ActivityMissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding object, not a View, created by ItemLayoutHeaderBinding.bind from the included
   * header's root.
   */
  @NonNull
  public final ItemLayoutHeaderBinding headerBinding;

  @NonNull
  public final RecyclerView missionList;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final LinearLayout offlineLayout;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout errorLayout;

  /**
   * Private, so instances come only from bind, which first confirms every argument was found.
   */
  private ActivityMissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemLayoutHeaderBinding headerBinding, @NonNull RecyclerView missionList,
      @NonNull TextView titleView, @NonNull LinearLayout offlineLayout,
      @NonNull LinearLayout emptyLayout, @NonNull LinearLayout errorLayout) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.missionList = missionList;
    this.titleView = titleView;
    this.offlineLayout = offlineLayout;
    this.emptyLayout = emptyLayout;
    this.errorLayout = errorLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach set to false and added afterwards; when attachToParent is true,
    // parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_mission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMissionBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error below.
    int id;
    // Lookups run in field order, so the error reports only the first absent id.
    missingId: {
      id = R.id.headerBinding;
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // Binding the header here may itself throw if the header lacks one of its own required
      // children.
      ItemLayoutHeaderBinding binding_headerBinding = ItemLayoutHeaderBinding.bind(headerBinding);

      id = R.id.missionList;
      RecyclerView missionList = ViewBindings.findChildViewById(rootView, id);
      if (missionList == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.offlineLayout;
      LinearLayout offlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineLayout == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a root of any other type throws
      // ClassCastException.
      return new ActivityMissionBinding((ConstraintLayout) rootView, binding_headerBinding,
          missionList, titleView, offlineLayout, emptyLayout, errorLayout);
    }
    // id still holds the lookup that failed, so the message names that resource, for example
    // "com.mivatra:id/titleView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
