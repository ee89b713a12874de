/*
 * Holds references to the views of a schedule screen rooted in a FrameLayout: month navigation
 * images and a label, a CalendarViewPager, a loading ProgressBar, a NestedScrollView with its
 * content LinearLayout, and two nested bindings for included bottom and card subtrees. inflate
 * builds the tree and passes its root to bind. bind finds each view by id in a fixed order and
 * hands the two included subtrees to ViewPlanBottomBinding.bind and ViewPlanCardBinding.bind. The
 * first missing view ends bind with a NullPointerException naming its id, so a returned binding
 * has every field filled.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.legacy.v4.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivatra.main.content.schedule.view.CalendarViewPager;

public final class MainFragmentScheduleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Wraps the subtree found under the bottom id; its child views are reached through this nested
   * binding rather than through fields here.
   */
  @NonNull
  public final ViewPlanBottomBinding bottomBinding;

  @NonNull
  public final ImageView cake;

  @NonNull
  public final TextView monthLabel;

  /**
   * Nested binding for the subtree found under the card id, built in the same way as
   * bottomBinding.
   */
  @NonNull
  public final ViewPlanCardBinding cardBinding;

  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final ImageView ivSaveGame;

  @NonNull
  public final ImageView megaphone;

  @NonNull
  public final ImageView nextMonth;

  @NonNull
  public final CalendarViewPager calendarPager;

  @NonNull
  public final ImageView preMonth;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout contentLayout;

  private MainFragmentScheduleBinding(@NonNull FrameLayout rootView,
      @NonNull ViewPlanBottomBinding bottomBinding, @NonNull ImageView cake,
      @NonNull TextView monthLabel, @NonNull ViewPlanCardBinding cardBinding,
      @NonNull TextView cardTitle, @NonNull ImageView ivSaveGame, @NonNull ImageView megaphone,
      @NonNull ImageView nextMonth, @NonNull CalendarViewPager calendarPager,
      @NonNull ImageView preMonth, @NonNull ProgressBar loadingBar,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.bottomBinding = bottomBinding;
    this.cake = cake;
    this.monthLabel = monthLabel;
    this.cardBinding = cardBinding;
    this.cardTitle = cardTitle;
    this.ivSaveGame = ivSaveGame;
    this.megaphone = megaphone;
    this.nextMonth = nextMonth;
    this.calendarPager = calendarPager;
    this.preMonth = preMonth;
    this.loadingBar = loadingBar;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for a root with no parent: no LayoutParams come from a parent, and nothing is
   * attached.
   */
  @NonNull
  public static MainFragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; when attachToParent is true, parent must be non-null for the
    // addView call below.
    View root = inflater.inflate(2131558502, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFragmentScheduleBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run top to bottom, and the first null breaks out with id still set to the failing
    // id, so if both cake and preMonth are missing, only cake is named.
    missingId: {
      id = R.id.bottom;
      // The included subtree is first found as a plain View; only its presence is checked in this
      // block.
      View bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }
      // Any exception thrown inside the nested bind is not caught here and propagates directly,
      // bypassing this block's error path.
      ViewPlanBottomBinding bottomBinding = ViewPlanBottomBinding.bind(bottom);

      id = 2131361944;
      ImageView cake = ViewBindings.findChildViewById(rootView, id);
      if (cake == null) {
        break missingId;
      }

      id = 2131361945;
      TextView monthLabel = ViewBindings.findChildViewById(rootView, id);
      if (monthLabel == null) {
        break missingId;
      }

      id = 2131361951;
      View card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      // Built in sequence, so a view missing after this point is reported only after both nested
      // bindings have already been created.
      ViewPlanCardBinding cardBinding = ViewPlanCardBinding.bind(card);

      id = 2131361952;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      id = 2131362245;
      ImageView ivSaveGame = ViewBindings.findChildViewById(rootView, id);
      if (ivSaveGame == null) {
        break missingId;
      }

      id = 2131362313;
      ImageView megaphone = ViewBindings.findChildViewById(rootView, id);
      if (megaphone == null) {
        break missingId;
      }

      id = 2131362410;
      ImageView nextMonth = ViewBindings.findChildViewById(rootView, id);
      if (nextMonth == null) {
        break missingId;
      }

      id = 2131362457;
      CalendarViewPager calendarPager = ViewBindings.findChildViewById(rootView, id);
      if (calendarPager == null) {
        break missingId;
      }

      id = 2131362490;
      ImageView preMonth = ViewBindings.findChildViewById(rootView, id);
      if (preMonth == null) {
        break missingId;
      }

      id = 2131362495;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = androidx.biometric.R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131362566;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after all lookups
      // have succeeded.
      return new MainFragmentScheduleBinding((FrameLayout) rootView, bottomBinding, cake,
          monthLabel, cardBinding, cardTitle, ivSaveGame, megaphone, nextMonth, calendarPager,
          preMonth, loadingBar, scrollView, contentLayout);
    }
    // Reached only through a break, so id names the first view in the sequence that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
