/*
 * View binding for item_layout_header, a FrameLayout root with one required child, backButton. The
 * one-argument inflate passes a null parent and no attach to the three-argument form, which
 * inflates, optionally attaches, and calls bind. bind finds the button or throws with its resource
 * name.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * A view binding class for the layout item_layout_header.xml, the screen header with a back
 * button (included by activity_mission as headerBinding).
 */
public final class ItemLayoutHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  private ItemLayoutHeaderBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton) {
    this.rootView = rootView;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater ignores the root's layout parameters, so the caller sets
    // them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the header's own root. When attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_layout_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The id is stored before the lookup so a break leaves the block with the id of the missing
    // view.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new ItemLayoutHeaderBinding((FrameLayout) rootView, backButton);
    }
    // getResourceName gives the full form, for example "com.mivatra:id/backButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
