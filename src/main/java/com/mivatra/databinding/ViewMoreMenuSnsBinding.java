/*
 * Abstract data-binding base for the view_more_menu_sns layout, holding the five icon views.
 * ViewMoreMenuSnsBindingImpl supplies them through the protected constructor, and inflate uses the
 * default binding component.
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
 * Data binding for the row of five SNS icons on the More tab.
 */
public abstract class ViewMoreMenuSnsBinding extends ViewDataBinding {
  /**
   * The fields and the constructor parameters are in alphabetical order (fifth, first, fourth,
   * second, third), not in icon order, so arguments must be matched by name.
   */
  @NonNull
  public final View fifthIcon;

  @NonNull
  public final View firstIcon;

  @NonNull
  public final View fourthIcon;

  @NonNull
  public final View secondIcon;

  @NonNull
  public final View thirdIcon;

  /**
   * _localFieldCount is the number of observable fields; ViewMoreMenuSnsBindingImpl passes 0.
   */
  protected ViewMoreMenuSnsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View fifthIcon,
      View firstIcon,
      View fourthIcon,
      View secondIcon,
      View thirdIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fifthIcon = fifthIcon;
    this.firstIcon = firstIcon;
    this.fourthIcon = fourthIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
  }

  @NonNull
  public static ViewMoreMenuSnsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is true the inflated row is also added to root.
    return ViewDataBinding.<ViewMoreMenuSnsBinding>inflateInternal(inflater, R.layout.view_more_menu_sns, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
