/*
 * Binds the view_home_item_player layout, whose LinearLayout root holds an image, two text views
 * and a CardView. inflate creates the tree and defers to bind, which resolves the four children in
 * a fixed order. It builds the binding only when all four are present, and callers then read the
 * public final fields rather than searching the tree themselves.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

public final class ViewHomeItemPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final CardView cardView;

  /**
   * Private, so every instance comes from bind after each child has been checked as non-null.
   */
  private ViewHomeItemPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView primaryText, @NonNull TextView secondaryText, @NonNull CardView cardView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.cardView = cardView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHomeItemPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. parent, when given, only shapes the layout
    // params, and the explicit addView below attaches the root.
    View root = inflater.inflate(R.layout.view_home_item_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHomeItemPlayerBinding bind(@NonNull View rootView) {
    // Remembers the id of the first missing view for the error message.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so a break leaves id pointing at the view that
      // failed. For example, if image_view and primary_text resolve but secondary_text does not,
      // the error names secondary_text and card_view is never searched.
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.primary_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.secondary_text;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      return new ViewHomeItemPlayerBinding((LinearLayout) rootView, imageView, primaryText,
          secondaryText, cardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
