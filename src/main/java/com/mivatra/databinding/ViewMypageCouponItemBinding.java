/*
 * Binds a coupon card layout to its image and title views. inflate builds
 * R.layout.view_mypage_coupon_item and delegates to bind, which requires both coupon_image and
 * coupon_title under a LinearLayout root and throws if either is absent.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * One coupon card in a coupon row, or the trailing "more" card.
 */
public final class ViewMypageCouponItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView couponImage;

  @NonNull
  public final TextView couponTitle;

  private ViewMypageCouponItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView couponImage, @NonNull TextView couponTitle) {
    this.rootView = rootView;
    this.couponImage = couponImage;
    this.couponTitle = couponTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageCouponItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than parent, and that root
    // is what bind needs as rootView.
    View root = inflater.inflate(R.layout.view_mypage_coupon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageCouponItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    // coupon_image is checked first, so if both views are missing the message names coupon_image.
    missingId: {
      id = R.id.coupon_image;
      ImageView couponImage = ViewBindings.findChildViewById(rootView, id);
      if (couponImage == null) {
        break missingId;
      }

      id = R.id.coupon_title;
      TextView couponTitle = ViewBindings.findChildViewById(rootView, id);
      if (couponTitle == null) {
        break missingId;
      }

      return new ViewMypageCouponItemBinding((LinearLayout) rootView, couponImage, couponTitle);
    }
    // Runs only after a break; id then names the missing view, and the NullPointerException
    // carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
