package com.mivatra.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout activity_paper_ticket.xml.
 */
public final class ActivityPaperTicketBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  /**
   * Returns the outermost view of the layout, typed as LinearLayout for callers.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
