/*
 * Binds a LinearLayout-rooted layout holding seven TextViews. inflate creates the tree and passes
 * its root to bind. bind checks each ID in turn and constructs the binding only once all seven are
 * found, so every public field is non-null. A missing view ends in a NullPointerException whose
 * message carries the resource name of the first absent ID.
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

public final class ViewMypageOnspotGradeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound to on_spot_games_number, not to an ID named for attendance.
   */
  @NonNull
  public final TextView attendance;

  @NonNull
  public final TextView title;

  /**
   * lose reads on_spot_lost_number and draw reads on_spot_tie_number, so the field names and the
   * resource names do not match word for word.
   */
  @NonNull
  public final TextView lose;

  @NonNull
  public final TextView draw;

  @NonNull
  public final TextView win;

  @NonNull
  public final TextView winRate;

  @NonNull
  public final TextView totalGames;

  private ViewMypageOnspotGradeBinding(@NonNull LinearLayout rootView, @NonNull TextView attendance,
      @NonNull TextView title, @NonNull TextView lose, @NonNull TextView draw,
      @NonNull TextView win, @NonNull TextView winRate, @NonNull TextView totalGames) {
    this.rootView = rootView;
    this.attendance = attendance;
    this.title = title;
    this.lose = lose;
    this.draw = draw;
    this.win = win;
    this.winRate = winRate;
    this.totalGames = totalGames;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageOnspotGradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout parameters and
    // still returns the root itself for bind.
    View root = inflater.inflate(R.layout.view_mypage_onspot_grade, parent, false);
    // parent may be null only when attachToParent is false; otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageOnspotGradeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.on_spot_games_number;
      TextView attendance = ViewBindings.findChildViewById(rootView, id);
      if (attendance == null) {
        break missingId;
      }

      id = R.id.on_spot_grade_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.on_spot_lost_number;
      TextView lose = ViewBindings.findChildViewById(rootView, id);
      if (lose == null) {
        break missingId;
      }

      id = R.id.on_spot_tie_number;
      TextView draw = ViewBindings.findChildViewById(rootView, id);
      if (draw == null) {
        break missingId;
      }

      id = R.id.on_spot_win_number;
      TextView win = ViewBindings.findChildViewById(rootView, id);
      if (win == null) {
        break missingId;
      }

      id = R.id.on_spot_win_rate;
      TextView winRate = ViewBindings.findChildViewById(rootView, id);
      if (winRate == null) {
        break missingId;
      }

      // totalGames is checked last, so if it and an earlier view are both missing, only the earlier
      // one is reported.
      id = R.id.total_games_number;
      TextView totalGames = ViewBindings.findChildViewById(rootView, id);
      if (totalGames == null) {
        break missingId;
      }

      // The arguments follow the lookup order above, which is also the constructor's parameter
      // order; the cast throws if the root is not a LinearLayout.
      return new ViewMypageOnspotGradeBinding((LinearLayout) rootView, attendance, title,
          lose, draw, win, winRate, totalGames);
    }
    // Reached only through a break, with id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
