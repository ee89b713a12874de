/*
 * Binds an already inflated header layout, rooted at a LinearLayout, to its more button, more text
 * and title views. It has no inflate method; ViewMypageMymemoryBinding and
 * ViewMypageSectionBinding call bind on the header view they find.
 */
package com.mivatra.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivatra.R;

public final class ViewMypageSectionTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout moreButton;

  @NonNull
  public final TextView moreText;

  @NonNull
  public final TextView titleText;

  private ViewMypageSectionTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout moreButton, @NonNull TextView moreText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.moreButton = moreButton;
    this.moreText = moreText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageSectionTitleBinding bind(@NonNull View rootView) {
    int id;
    // IDs are checked in the order read_more_btn, read_more_tv, section_title_tv, and the first
    // one not found is named in the exception; for example, with both text views missing, the
    // message names read_more_tv.
    missingId: {
      id = R.id.read_more_btn;
      LinearLayout moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.read_more_tv;
      TextView moreText = ViewBindings.findChildViewById(rootView, id);
      if (moreText == null) {
        break missingId;
      }

      id = R.id.section_title_tv;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the header root to be a LinearLayout.
      return new ViewMypageSectionTitleBinding((LinearLayout) rootView, moreButton, moreText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
