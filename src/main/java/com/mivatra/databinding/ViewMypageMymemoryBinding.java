/*
 * Binds a LinearLayout-rooted layout to five typed fields, two of which are themselves bindings
 * for nested layouts. inflate creates the view tree and hands its root to bind. bind finds each
 * child by ID, and for the header and ticket views it calls ViewMypageSectionTitleBinding.bind and
 * ViewTicketMyMemoriesBinding.bind before it continues. Lookups run in a fixed order, and the
 * first failure, whether here or inside a nested bind, stops the rest.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivatra.R;

public final class ViewMypageMymemoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView planButton;

  /**
   * Nested binding for the child with ID header; its own fields give the title text, more text and
   * more button views.
   */
  @NonNull
  public final ViewMypageSectionTitleBinding sectionTitle;

  @NonNull
  public final LinearLayout noTicketLayout;

  @NonNull
  public final ViewTicketMyMemoriesBinding ticketView;

  @NonNull
  public final FrameLayout myMemoryLayout;

  private ViewMypageMymemoryBinding(@NonNull LinearLayout rootView, @NonNull TextView planButton,
      @NonNull ViewMypageSectionTitleBinding sectionTitle, @NonNull LinearLayout noTicketLayout,
      @NonNull ViewTicketMyMemoriesBinding ticketView, @NonNull FrameLayout myMemoryLayout) {
    this.rootView = rootView;
    this.planButton = planButton;
    this.sectionTitle = sectionTitle;
    this.noTicketLayout = noTicketLayout;
    this.ticketView = ticketView;
    this.myMemoryLayout = myMemoryLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMypageMymemoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching is done below, so the returned view
    // is the inflated root and not the parent.
    View root = inflater.inflate(R.layout.view_mypage_mymemory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMypageMymemoryBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.go_plan;
      TextView planButton = ViewBindings.findChildViewById(rootView, id);
      if (planButton == null) {
        break missingId;
      }

      id = R.id.header;
      View sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }
      // If a child inside the header layout is missing, this call throws with the inner child's
      // ID, and no_ticket_model and the later IDs are never looked up.
      ViewMypageSectionTitleBinding binding_sectionTitle = ViewMypageSectionTitleBinding.bind(sectionTitle);

      id = R.id.no_ticket_model;
      LinearLayout noTicketLayout = ViewBindings.findChildViewById(rootView, id);
      if (noTicketLayout == null) {
        break missingId;
      }

      id = R.id.ticket_model;
      View ticketView = ViewBindings.findChildViewById(rootView, id);
      if (ticketView == null) {
        break missingId;
      }
      // This follows the same pattern as the header: a missing child of the ticket layout throws
      // from here, before ticket_model_frame is checked.
      ViewTicketMyMemoriesBinding binding_ticketView = ViewTicketMyMemoriesBinding.bind(ticketView);

      id = R.id.ticket_model_frame;
      FrameLayout myMemoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (myMemoryLayout == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; a root of any other type throws
      // ClassCastException here.
      return new ViewMypageMymemoryBinding((LinearLayout) rootView, planButton,
          binding_sectionTitle, noTicketLayout, binding_ticketView, myMemoryLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
