/*
 * Binds the view_home_item_poll_option layout. Its ConstraintLayout root contains a nested
 * optionLayout, two images, label, title and subtitle texts, a radio button, a divider, and the
 * ConstraintLayout helpers Guideline and Barrier. inflate produces the view tree and passes it to
 * bind, which resolves the ten children one after another and constructs the binding only if every
 * lookup succeeds. Code filling in a poll option thus gets a direct, typed reference to each child
 * without searching the tree by id.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

public final class ViewHomeItemPollOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout optionLayout;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final TextView labelText;

  /**
   * Guideline and Barrier are ConstraintLayout helpers used to position other views. They are
   * bound like any other child and must be present as well.
   */
  @NonNull
  public final Guideline guideline;

  /**
   * Typed as a plain View, so widget-specific methods need a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final Barrier barrier;

  /**
   * Private, so only bind creates instances, after confirming each of the ten views is non-null.
   */
  private ViewHomeItemPollOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout optionLayout, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull TextView labelText, @NonNull Guideline guideline,
      @NonNull View divider, @NonNull RadioButton radioButton, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull Barrier barrier) {
    this.rootView = rootView;
    this.optionLayout = optionLayout;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.labelText = labelText;
    this.guideline = guideline;
    this.divider = divider;
    this.radioButton = radioButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.barrier = barrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHomeItemPollOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params. The root is attached, if requested, by the addView
    // call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_home_item_poll_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHomeItemPollOptionBinding bind(@NonNull View rootView) {
    // Remembers the id of the first missing view for the error message.
    int id;
    missingId: {
      // The checks run in declaration order and stop at the first null. If option_layout exists
      // but first_image is absent, id holds first_image when the block is left, and no later
      // lookups run.
      id = R.id.option_layout;
      ConstraintLayout optionLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionLayout == null) {
        break missingId;
      }

      id = R.id.first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.guideline;
      // The lookup goes by id alone, and the generic result is cast to the declared type, so a
      // view of another class under this id fails with ClassCastException.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so the layout's root must be one.
      return new ViewHomeItemPollOptionBinding((ConstraintLayout) rootView, optionLayout,
          firstImage, secondImage, labelText, guideline, divider, radioButton, titleText,
          subtitleText, barrier);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
