package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.main.content.view.AutoSizeTextView;
import com.google.android.material.R;

/**
 * Holds direct references to the children of one inflated layout, so callers need no repeated
 * lookups. bind either fills every field or throws, so no field is null afterwards.
 */
public final class ViewMypageMyheroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Button button;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AutoSizeTextView autoSizeTextView;

  @NonNull
  public final TextView textView2;

  private ViewMypageMyheroBinding(@NonNull LinearLayout rootView, @NonNull TextView textView,
      @NonNull Button button, @NonNull Guideline guideline, @NonNull ImageView imageView,
      @NonNull ImageView imageView2, @NonNull ConstraintLayout constraintLayout,
      @NonNull AutoSizeTextView autoSizeTextView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.textView = textView;
    this.button = button;
    this.guideline = guideline;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.constraintLayout = constraintLayout;
    this.autoSizeTextView = autoSizeTextView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageMyheroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build matching layout params. Attaching stays false here,
    // so the view is added to parent only in the branch below.
    View root = inflater.inflate(2131558652, parent, false);
    // When attachToParent is false, the caller is responsible for adding root to a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageMyheroBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    // Each step assigns id before its lookup, so the exception below names exactly the first
    // absent child. Keep that pairing if steps are reordered or added.
    missingId: {
      id = 2131361916;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131361925;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // This ID comes from the Material library's R class rather than from the app's own
      // resources.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131362243;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362379;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = 2131362380;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = 2131362774;
      AutoSizeTextView autoSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoSizeTextView == null) {
        break missingId;
      }

      id = 2131362775;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ViewMypageMyheroBinding((LinearLayout) rootView, textView, button, guideline,
          imageView, imageView2, constraintLayout, autoSizeTextView, textView2);
    }
    // getResourceName turns the numeric ID into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
