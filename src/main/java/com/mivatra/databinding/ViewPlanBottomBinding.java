/*
 * Binds an already inflated ConstraintLayout-rooted layout to thirteen typed children: three
 * layout containers, two RecyclerViews, a plain View, five TextViews, a WebView and a second
 * LinearLayout. There is no inflate method, so the caller inflates the layout and passes its root
 * to bind. bind looks up the thirteen IDs in a fixed order and returns a binding only if all of
 * them exist; the first absent ID ends the method with a NullPointerException. The field names are
 * generic, so the field comments below show which ID each field holds.
 */
package com.mivatra.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivatra.R;

public final class ViewPlanBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * linearLayout holds current_data, and constraintLayout and constraintLayout2 hold game_exist
   * and game_not_exist respectively.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final TextView textView;

  /**
   * recyclerView is recycleView_player_birthday and recyclerView2 is recycleView_sponsor.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerView2;

  /**
   * Typed as plain View and bound to the ID space.
   */
  @NonNull
  public final View dividerView;

  /**
   * textView2 to textView5 hold tv_no_game_day, tv_no_game_month, tv_no_game_week and
   * tv_no_game_year in that order; textView holds no_game_info.
   */
  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final WebView webView;

  /**
   * Bound to webViewLayout, as a separate lookup from webView.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  private ViewPlanBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout constraintLayout,
      @NonNull ConstraintLayout constraintLayout2, @NonNull TextView textView,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView recyclerView2,
      @NonNull View dividerView, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull WebView webView,
      @NonNull LinearLayout linearLayout2) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.constraintLayout = constraintLayout;
    this.constraintLayout2 = constraintLayout2;
    this.textView = textView;
    this.recyclerView = recyclerView;
    this.recyclerView2 = recyclerView2;
    this.dividerView = dividerView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.webView = webView;
    this.linearLayout2 = linearLayout2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlanBottomBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.current_data;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.game_exist;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.game_not_exist;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.no_game_info;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.recycleView_player_birthday;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recycleView_sponsor;
      RecyclerView recyclerView2 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView2 == null) {
        break missingId;
      }

      // The view is found as a generic View, so a view of any type with this ID satisfies the
      // check.
      id = R.id.space;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // Example: if tv_no_game_day and webView are both missing, the exception names
      // tv_no_game_day, since it is checked first and the block exits there.
      id = R.id.tv_no_game_day;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tv_no_game_month;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.tv_no_game_week;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.tv_no_game_year;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webViewLayout;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order, which matches the lookup
      // order; the cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ViewPlanBottomBinding((ConstraintLayout) rootView, linearLayout, constraintLayout,
          constraintLayout2, textView, recyclerView, recyclerView2, dividerView, textView2,
          textView3, textView4, textView5, webView, linearLayout2);
    }
    // Reached only through a break; id is the last ID assigned, which is the one that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
