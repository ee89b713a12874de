/*
 * Abstract data-binding base for the fragment_more layout. It holds final references to the five
 * views that have ids. The concrete instance, a FragmentMoreBindingImpl, passes those views into
 * the protected constructor.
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

/**
 * Data binding for the More tab: the profile, team menu, SNS and support rows, and the version text.
 */
public abstract class FragmentMoreBinding extends ViewDataBinding {
  /**
   * Declared as ViewGroup or View; FragmentMoreBindingImpl passes LinearLayouts for the four
   * layouts and a TextView for versionText.
   */
  @NonNull
  public final ViewGroup menuLayout;

  @NonNull
  public final ViewGroup profileLayout;

  @NonNull
  public final ViewGroup settingsLayout;

  @NonNull
  public final ViewGroup supportLayout;

  @NonNull
  public final View versionText;

  /**
   * _localFieldCount is the number of observable fields; FragmentMoreBindingImpl passes 0.
   */
  protected FragmentMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewGroup menuLayout,
      ViewGroup profileLayout,
      ViewGroup settingsLayout,
      ViewGroup supportLayout,
      View versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.menuLayout = menuLayout;
    this.profileLayout = profileLayout;
    this.settingsLayout = settingsLayout;
    this.supportLayout = supportLayout;
    this.versionText = versionText;
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates fragment_more with the default binding component. When attachToRoot is true the
    // view is also added to root, as with LayoutInflater.
    return ViewDataBinding.<FragmentMoreBinding>inflateInternal(inflater, R.layout.fragment_more, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
