/*
 * Abstract data-binding base for the carousel banner layout, holding its single image view.
 * inflate goes through ViewDataBinding.inflateInternal with R.layout.view_watching_item and
 * returns the concrete subclass instance.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivatra.R;

/**
 * Data binding for one banner of the stadium carousel: the banner image.
 */
public abstract class ViewWatchingItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  /**
   * Called by the subclass with the image already taken from the mapped bindings array;
   * _localFieldCount is forwarded unchanged.
   */
  protected ViewWatchingItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }

  @NonNull
  public static ViewWatchingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<ViewWatchingItemBinding>inflateInternal(inflater, R.layout.view_watching_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
