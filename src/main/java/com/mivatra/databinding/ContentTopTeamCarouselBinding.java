package com.mivatra.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout content_top_team_carousel.xml.
 */
public final class ContentTopTeamCarouselBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  /**
   * Typed as the layout's root class, so callers get a CardView without a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
