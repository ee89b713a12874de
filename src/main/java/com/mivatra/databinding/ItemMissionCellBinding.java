/*
 * Holds direct references to the sixteen child views of one mission cell, plus its FrameLayout
 * root, so callers can reach them without repeated lookups. inflate builds the view tree from a
 * layout resource and passes its root to bind. bind looks up every child by id in a fixed order,
 * stops at the first one it cannot find, and only then calls the private constructor. Instances
 * therefore come only from these two static methods, and every field is set once and never
 * reassigned.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.R;

public final class ItemMissionCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView label;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final LinearLayout secondRowLayout;

  @NonNull
  public final LinearLayout thirdRowLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ConstraintLayout cardLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView percentLabel;

  @NonNull
  public final TextView countView;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final TextView badgeView;

  /**
   * Private, so an instance exists only after bind has found every required view.
   */
  private ItemMissionCellBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView label,
      @NonNull LottieAnimationView lottieView, @NonNull TextView subtitle,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout rowLayout,
      @NonNull LinearLayout secondRowLayout, @NonNull LinearLayout thirdRowLayout,
      @NonNull TextView titleView, @NonNull TextView dateView, @NonNull ImageView iconView,
      @NonNull ConstraintLayout cardLayout, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView percentLabel, @NonNull TextView countView,
      @NonNull TextView statusView, @NonNull TextView badgeView) {
    this.rootView = rootView;
    this.label = label;
    this.lottieView = lottieView;
    this.subtitle = subtitle;
    this.contentLayout = contentLayout;
    this.rowLayout = rowLayout;
    this.secondRowLayout = secondRowLayout;
    this.thirdRowLayout = thirdRowLayout;
    this.titleView = titleView;
    this.dateView = dateView;
    this.iconView = iconView;
    this.cardLayout = cardLayout;
    this.progressBar = progressBar;
    this.percentLabel = percentLabel;
    this.countView = countView;
    this.statusView = statusView;
    this.badgeView = badgeView;
  }

  /**
   * Returns the same FrameLayout that bind received, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMissionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated with attachToParent false, so the parent only supplies
    // LayoutParams here; attaching is done separately below so that bind always works on the same
    // root.
    View root = inflater.inflate(2131558485, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMissionCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Every successful lookup falls through to the return at the end of this block; any null
    // breaks out to the error path below, with id still holding the id that failed.
    missingId: {
      // Lookups run in field order, so if several views are missing, only the first one in this
      // sequence is reported.
      id = 2131361799;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = 2131361880;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = 2131361946;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131361955;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131361957;
      LinearLayout rowLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      id = 2131361958;
      LinearLayout secondRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondRowLayout == null) {
        break missingId;
      }

      id = 2131361959;
      LinearLayout thirdRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdRowLayout == null) {
        break missingId;
      }

      id = 2131362072;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131362143;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = 2131362332;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131362411;
      ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.percent;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131362528;
      AppCompatTextView percentLabel = ViewBindings.findChildViewById(rootView, id);
      if (percentLabel == null) {
        break missingId;
      }

      id = 2131362529;
      TextView countView = ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      id = 2131362609;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = androidx.emoji.R.id.title;
      TextView badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout; any other root type throws ClassCastException here,
      // after all lookups have succeeded.
      return new ItemMissionCellBinding((FrameLayout) rootView, label, lottieView, subtitle,
          contentLayout, rowLayout, secondRowLayout, thirdRowLayout, titleView, dateView, iconView,
          cardLayout, progressBar, percentLabel, countView, statusView, badgeView);
    }
    // Reached only through a break, so id is the first lookup that returned null; getResourceName
    // turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
