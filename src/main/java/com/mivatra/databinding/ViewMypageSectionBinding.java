/*
 * Binds a LinearLayout-rooted section layout made of a header include and a FrameLayout container.
 * inflate creates the tree and passes its root to bind. bind reuses the root as contentLayout,
 * binds the header through ViewMypageSectionTitleBinding.bind, then looks up the container, and it
 * throws a NullPointerException for the first missing ID.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivatra.R;

public final class ViewMypageSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind assigns both from the one root view.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ViewMypageSectionTitleBinding header;

  /**
   * Bound to the view with ID no_events_hint.
   */
  @NonNull
  public final FrameLayout container;

  private ViewMypageSectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull ViewMypageSectionTitleBinding header,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.header = header;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root; attaching to parent,
    // when asked for, happens after inflation and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_mypage_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself also serves as the content layout.
      LinearLayout contentLayout = (LinearLayout) rootView;
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind throws for any missing child of the include before container is looked
      // up.
      ViewMypageSectionTitleBinding binding_header = ViewMypageSectionTitleBinding.bind(header);

      id = R.id.no_events_hint;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // contentLayout was cast at the start of the block, so a root that is not a LinearLayout has
      // already failed there, before any child lookup.
      return new ViewMypageSectionBinding((LinearLayout) rootView, contentLayout,
          binding_header, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
