/*
 * Wraps the applied-event row layout: inflate creates the tree and hands its root to bind. bind
 * fetches container, first_text and third_text in that order and returns a binding holding all
 * three, or throws naming the first ID not found. The root must be a LinearLayout, since bind
 * casts it.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * One event the member applied for: application period, name and the "new" mark.
 */
public final class ViewMypageApplyingEventsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView thirdText;

  private ViewMypageApplyingEventsItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container, @NonNull TextView firstText, @NonNull TextView thirdText) {
    this.rootView = rootView;
    this.container = container;
    this.firstText = firstText;
    this.thirdText = thirdText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageApplyingEventsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_mypage_applying_events_item, parent, false);
    // The view is added to parent before bind runs, so if bind then fails, the view is already
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageApplyingEventsItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    // Example: if container and first_text are found but third_text is not, id equals
    // R.id.third_text at the break, and the message ends in a resource name such as
    // "<package>:id/third_text".
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // Reached only when all three lookups return non-null; a root of another type throws
      // ClassCastException here.
      return new ViewMypageApplyingEventsItemBinding((LinearLayout) rootView, container, firstText, thirdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
