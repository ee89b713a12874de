package com.mivatra.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout activity_ticket_receiver.xml.
 */
public final class ActivityTicketReceiverBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  /**
   * Typed as the layout's root class, so callers get a LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
