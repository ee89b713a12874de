/*
 * Binds a hint layout made of one text and two further text views. inflate builds
 * R.layout.view_mypage_enroll_egood_bonus_hint and passes its root to bind, which looks up
 * hint_text, first_button and second_button in that order. A binding is returned only when all
 * three exist; otherwise bind throws naming the first one missing.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * Hint that invites the user to join the bonus programme, with its two buttons.
 */
public final class ViewMypageEnrollEgoodBonusHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hintText;

  /**
   * The lookup result is cast to TextView, so a view of another class under this ID throws
   * ClassCastException in bind.
   */
  @NonNull
  public final TextView firstButton;

  @NonNull
  public final TextView secondButton;

  private ViewMypageEnrollEgoodBonusHintBinding(@NonNull LinearLayout rootView, @NonNull TextView hintText, @NonNull TextView firstButton, @NonNull TextView secondButton) {
    this.rootView = rootView;
    this.hintText = hintText;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageEnrollEgoodBonusHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_mypage_enroll_egood_bonus_hint, parent, false);
    // When attachToParent is true, the root is added to parent before bind; a null parent then
    // fails with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageEnrollEgoodBonusHintBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.first_button;
      TextView firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      TextView secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      return new ViewMypageEnrollEgoodBonusHintBinding((LinearLayout) rootView, hintText, firstButton, secondButton);
    }
    // Example: if hint_text and first_button are found but second_button is not, id equals
    // R.id.second_button here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
