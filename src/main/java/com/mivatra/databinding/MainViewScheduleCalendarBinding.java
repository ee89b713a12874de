/*
 * Binds the main_view_schedule_calendar layout. inflate builds the view tree and hands it to bind,
 * which looks up the required ExpandableHeightGridView child and pairs it with the LinearLayout
 * root. Both views are held in final fields, so callers reach the grid directly instead of
 * searching by id.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;
import com.mivatra.main.content.schedule.view.ExpandableHeightGridView;

public final class MainViewScheduleCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExpandableHeightGridView gridView;

  /**
   * Private, so only bind creates instances, and only after confirming the grid exists.
   */
  private MainViewScheduleCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableHeightGridView gridView) {
    this.rootView = rootView;
    this.gridView = gridView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainViewScheduleCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainViewScheduleCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses parent only to build layout params. Attaching happens
    // below through addView, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.main_view_schedule_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainViewScheduleCalendarBinding bind(@NonNull View rootView) {
    // Remembers the id of the first missing view for the error message.
    int id;
    missingId: {
      id = R.id.gridView;
      ExpandableHeightGridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      return new MainViewScheduleCalendarBinding((LinearLayout) rootView, gridView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
