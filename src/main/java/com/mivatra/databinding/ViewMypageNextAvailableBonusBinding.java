/*
 * Binds a LinearLayout-rooted layout to four typed child views. inflate creates the tree and
 * passes its root to bind. bind looks up each child by ID in a fixed order and builds the object
 * only when all four exist; otherwise it throws a NullPointerException that names the first ID it
 * could not find.
 */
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivatra.R;

public final class ViewMypageNextAvailableBonusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound to the view with ID e_good_bonus_normal, so the field name and the resource name differ.
   */
  @NonNull
  public final LinearLayout hintContainer;

  @NonNull
  public final ImageView bonusImage;

  @NonNull
  public final TextView bonusText;

  @NonNull
  public final Button fanclubButton;

  private ViewMypageNextAvailableBonusBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout hintContainer, @NonNull ImageView bonusImage,
      @NonNull TextView bonusText, @NonNull Button fanclubButton) {
    this.rootView = rootView;
    this.hintContainer = hintContainer;
    this.bonusImage = bonusImage;
    this.bonusText = bonusText;
    this.fanclubButton = fanclubButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageNextAvailableBonusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root; when attachToParent is
    // true, the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_mypage_next_available_bonus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageNextAvailableBonusBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.e_good_bonus_normal;
      LinearLayout hintContainer = ViewBindings.findChildViewById(rootView, id);
      if (hintContainer == null) {
        break missingId;
      }

      // Example: if both the image and the title are absent, the block exits here and the message
      // names next_available_bonus_image, not the title.
      id = R.id.next_available_bonus_image;
      ImageView bonusImage = ViewBindings.findChildViewById(rootView, id);
      if (bonusImage == null) {
        break missingId;
      }

      id = R.id.next_available_bonus_title;
      TextView bonusText = ViewBindings.findChildViewById(rootView, id);
      if (bonusText == null) {
        break missingId;
      }

      id = R.id.next_available_enroll_fanclub;
      Button fanclubButton = ViewBindings.findChildViewById(rootView, id);
      if (fanclubButton == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; the cast throws ClassCastException otherwise.
      return new ViewMypageNextAvailableBonusBinding((LinearLayout) rootView, hintContainer,
          bonusImage, bonusText, fanclubButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
