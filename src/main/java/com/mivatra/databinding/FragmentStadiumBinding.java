/*
 * Abstract data-binding base for the fragment_stadium layout. It holds ten final view references:
 * the banner carousel with its indicator, and four container and section pairs for match ended,
 * prepare, spectate and stadium entry. FragmentStadiumBindingImpl supplies the views through the
 * protected constructor.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivatra.R;
import com.mivatra.main.content.stadium.pager.WatchingIndicator;
import com.mivatra.main.content.stadium.pager.WatchingRecyclerView;

/**
 * Data binding for the stadium tab: the banner carousel with its indicator, and the four menu areas with their sections.
 */
public abstract class FragmentStadiumBinding extends ViewDataBinding {
  /**
   * The two banner fields keep their concrete custom types; the other eight are declared only as
   * ViewGroup or View.
   */
  @NonNull
  public final WatchingIndicator bannerIndicator;

  @NonNull
  public final WatchingRecyclerView bannerRecyclerView;

  /**
   * Each container is a LinearLayoutCompat in FragmentStadiumBindingImpl, and each section beside
   * it a LinearLayout.
   */
  @NonNull
  public final ViewGroup matchEndedContainer;

  @NonNull
  public final View matchEndedSection;

  @NonNull
  public final ViewGroup prepareContainer;

  @NonNull
  public final View prepareSection;

  @NonNull
  public final ViewGroup spectateContainer;

  @NonNull
  public final View spectateSection;

  @NonNull
  public final ViewGroup stadiumEntryContainer;

  @NonNull
  public final View stadiumEntrySection;

  /**
   * The parameter order is alphabetical by field name, and FragmentStadiumBindingImpl's slots 1 to
   * 10 follow the same order.
   */
  protected FragmentStadiumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WatchingIndicator bannerIndicator,
      WatchingRecyclerView bannerRecyclerView,
      ViewGroup matchEndedContainer,
      View matchEndedSection,
      ViewGroup prepareContainer,
      View prepareSection,
      ViewGroup spectateContainer,
      View spectateSection,
      ViewGroup stadiumEntryContainer,
      View stadiumEntrySection) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerIndicator = bannerIndicator;
    this.bannerRecyclerView = bannerRecyclerView;
    this.matchEndedContainer = matchEndedContainer;
    this.matchEndedSection = matchEndedSection;
    this.prepareContainer = prepareContainer;
    this.prepareSection = prepareSection;
    this.spectateContainer = spectateContainer;
    this.spectateSection = spectateSection;
    this.stadiumEntryContainer = stadiumEntryContainer;
    this.stadiumEntrySection = stadiumEntrySection;
  }

  @NonNull
  public static FragmentStadiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates fragment_stadium with the default binding component. When attachToRoot is true the
    // view is also added to root.
    return ViewDataBinding.<FragmentStadiumBinding>inflateInternal(inflater, R.layout.fragment_stadium, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
