/*
 * View binding for fragment_my_page, without data binding. inflate inflates the layout, optionally
 * adds it to the parent and calls bind. bind finds the two required children under the root and
 * wraps them, failing with the name of the first child it cannot find.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.R;

/**
 * My Page tab: a pull-to-refresh scroll view holding the section container.
 */
public final class FragmentMyPageBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout container;

  /**
   * Private: instances come only from bind, which has already checked that both children exist.
   */
  private FragmentMyPageBinding(@NonNull SwipeRefreshLayout rootView, @NonNull ScrollView scrollView, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.container = container;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout's own root rather than the
    // parent. With attachToParent true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_my_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyPageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    // Each lookup stores its id before checking it, so a break leaves the block with the id of the
    // missing view; the success path returns from inside the block.
    missingId: {
      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a SwipeRefreshLayout.
      return new FragmentMyPageBinding((SwipeRefreshLayout) rootView, scrollView, container);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "com.mivatra:id/container".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
