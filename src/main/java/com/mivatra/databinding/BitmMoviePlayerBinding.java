package com.mivatra.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout bitm_movie_player.xml.
 */
public final class BitmMoviePlayerBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  /**
   * Returns the outermost view of the layout, typed as RelativeLayout for callers.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
