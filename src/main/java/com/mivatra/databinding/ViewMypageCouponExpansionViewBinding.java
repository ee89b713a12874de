/*
 * Binds the expandable coupon row layout: inflate creates the tree, optionally adds it to parent,
 * and passes the root to bind. bind fetches eight children by ID in a fixed order, stops at the
 * first one missing, and throws a NullPointerException that names it. The returned object keeps
 * the LinearLayout root and all eight references as final fields, so callers read the views
 * without further lookups.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * Collapsible coupon row: the info row with title and arrow, and the detail area with the
 * coupon list, the no-coupon badge and the failure frame.
 */
public final class ViewMypageCouponExpansionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final LinearLayout detailLayout;

  /**
   * The RecyclerView is exposed as found; no adapter or layout manager is set on it here.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout badgeFrame;

  @NonNull
  public final FrameLayout frame;

  private ViewMypageCouponExpansionViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout infoLayout, @NonNull TextView titleText, @NonNull ImageView closeIcon, @NonNull ImageView arrowIcon, @NonNull LinearLayout detailLayout, @NonNull RecyclerView recyclerView, @NonNull FrameLayout badgeFrame, @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.infoLayout = infoLayout;
    this.titleText = titleText;
    this.closeIcon = closeIcon;
    this.arrowIcon = arrowIcon;
    this.detailLayout = detailLayout;
    this.recyclerView = recyclerView;
    this.badgeFrame = badgeFrame;
    this.frame = frame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageCouponExpansionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attaching is done separately, so the same detached
    // root always goes through bind.
    View root = inflater.inflate(R.layout.view_mypage_coupon_expansion_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageCouponExpansionViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    // Each step reassigns id before its lookup, so at a break id holds the ID that failed. For
    // example, if arrow_icon is missing, the four lookups before it succeed, the message names
    // arrow_icon, and the checks after it never run.
    missingId: {
      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.detail_layout;
      LinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.badge_frame;
      FrameLayout badgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (badgeFrame == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // All eight lookups returned non-null; casting rootView assumes the layout's root is a
      // LinearLayout.
      return new ViewMypageCouponExpansionViewBinding((LinearLayout) rootView, infoLayout, titleText, closeIcon, arrowIcon, detailLayout, recyclerView, badgeFrame, frame);
    }
    // getResourceName turns the int ID into a readable "package:id/name" string for the message;
    // it throws Resources.NotFoundException for an unknown ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
