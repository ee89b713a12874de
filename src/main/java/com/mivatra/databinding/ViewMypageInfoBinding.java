/*
 * Binds the member-card section layout to typed view references. inflate builds
 * R.layout.view_mypage_info, optionally adds it to parent, and passes the root to bind, which
 * looks up eight children in a fixed order and returns an instance holding them together with the
 * LinearLayout root. Lookup stops at the first child that is not found, and the
 * NullPointerException names it by resource name. Callers reach the views through the public final
 * fields and the container through getRoot.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * Member card section of My Page: notice row, member number, member info row, avatar and the
 * API failure frame. bind either fills every field or throws.
 */
public final class ViewMypageInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final LinearLayout thirdLayout;

  @NonNull
  public final ImageView avatarImage;

  /**
   * Typed as FrameLayout; the hint content is whatever the layout places inside it, and nothing
   * here changes its visibility.
   */
  @NonNull
  public final FrameLayout apiErrorHint;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView badgeImage;

  private ViewMypageInfoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout, @NonNull LinearLayout thirdLayout, @NonNull ImageView avatarImage, @NonNull FrameLayout apiErrorHint, @NonNull TextView descriptionText, @NonNull TextView nameText, @NonNull ImageView badgeImage) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.avatarImage = avatarImage;
    this.apiErrorHint = apiErrorHint;
    this.descriptionText = descriptionText;
    this.nameText = nameText;
    this.badgeImage = badgeImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root's layout params are resolved against it, but attaching waits
    // for the explicit addView below.
    View root = inflater.inflate(R.layout.view_mypage_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    // Order matters for error reporting: first_layout is checked first and badge_image last, so
    // when several views are missing the message names the earliest one in this sequence.
    missingId: {
      id = R.id.first_layout;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.second_layout;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.third_layout;
      LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.api_error_hint;
      FrameLayout apiErrorHint = ViewBindings.findChildViewById(rootView, id);
      if (apiErrorHint == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // badge_image is the last lookup; if it fails, id equals R.id.badge_image and the seven
      // views already found are discarded.
      id = R.id.badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout, which matches getRoot's return
      // type.
      return new ViewMypageInfoBinding((LinearLayout) rootView, firstLayout, secondLayout, thirdLayout, avatarImage, apiErrorHint, descriptionText, nameText, badgeImage);
    }
    // Only reached through a break; the message reads "Missing required view with ID: " followed
    // by the resource name, for example one ending in id/avatar_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
