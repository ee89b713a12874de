/*
 * Wraps one inflated layout whose root is a LinearLayout and exposes its eight required children
 * as final typed fields. inflate builds the view tree from a numeric layout resource ID and passes
 * the root to bind, and bind can also be called directly on a tree inflated elsewhere. bind
 * resolves every child before it constructs the object, so a returned binding never holds a null
 * field; an absent child instead ends in a NullPointerException. After construction, callers only
 * read the fields and getRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.main.content.view.AutoSizeTextView;
import com.google.android.material.R;

public final class ViewMypageMyheroBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changeMyHeroButton;

  @NonNull
  public final Button registerMyHeroButton;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView playerImage;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ConstraintLayout myHeroContent;

  @NonNull
  public final AutoSizeTextView playerName;

  @NonNull
  public final TextView uniformNumber;

  private ViewMypageMyheroBinding(@NonNull LinearLayout rootView, @NonNull TextView changeMyHeroButton,
      @NonNull Button registerMyHeroButton, @NonNull Guideline guideline, @NonNull ImageView playerImage,
      @NonNull ImageView backgroundImage, @NonNull ConstraintLayout myHeroContent,
      @NonNull AutoSizeTextView playerName, @NonNull TextView uniformNumber) {
    this.rootView = rootView;
    this.changeMyHeroButton = changeMyHeroButton;
    this.registerMyHeroButton = registerMyHeroButton;
    this.guideline = guideline;
    this.playerImage = playerImage;
    this.backgroundImage = backgroundImage;
    this.myHeroContent = myHeroContent;
    this.playerName = playerName;
    this.uniformNumber = uniformNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageMyheroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the parent supply layout parameters for the
    // root, while the call still returns the layout's own root, which bind needs.
    View root = inflater.inflate(2131558652, parent, false);
    // Attaching happens by hand after inflation, so parent must be non-null whenever
    // attachToParent is true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageMyheroBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    // Each break leaves id holding the ID that failed, so the code after the block can name it;
    // reaching the return skips the throw entirely.
    missingId: {
      id = 2131361916;
      TextView changeMyHeroButton = ViewBindings.findChildViewById(rootView, id);
      if (changeMyHeroButton == null) {
        break missingId;
      }

      id = 2131361925;
      Button registerMyHeroButton = ViewBindings.findChildViewById(rootView, id);
      if (registerMyHeroButton == null) {
        break missingId;
      }

      // This ID comes from the com.google.android.material R class imported at the top, not from
      // an app-local R class.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131362243;
      ImageView playerImage = ViewBindings.findChildViewById(rootView, id);
      if (playerImage == null) {
        break missingId;
      }

      id = 2131362379;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = 2131362380;
      ConstraintLayout myHeroContent = ViewBindings.findChildViewById(rootView, id);
      if (myHeroContent == null) {
        break missingId;
      }

      id = 2131362774;
      AutoSizeTextView playerName = ViewBindings.findChildViewById(rootView, id);
      if (playerName == null) {
        break missingId;
      }

      id = 2131362775;
      TextView uniformNumber = ViewBindings.findChildViewById(rootView, id);
      if (uniformNumber == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout, even
      // when every child was found.
      return new ViewMypageMyheroBinding((LinearLayout) rootView, changeMyHeroButton, registerMyHeroButton, guideline,
          playerImage, backgroundImage, myHeroContent, playerName, uniformNumber);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
