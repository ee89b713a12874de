package com.mivatra.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout browser_webview_menu.xml.
 */
public final class BrowserWebviewMenuBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  /**
   * Typed as the layout's root class, so callers get a RelativeLayout without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
