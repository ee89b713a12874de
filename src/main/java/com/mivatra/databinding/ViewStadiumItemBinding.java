/*
 * Abstract data-binding base for the stadium tile layout, exposing its image view. inflate
 * delegates to ViewDataBinding.inflateInternal, which builds R.layout.view_stadium_item and
 * returns the concrete binding instance.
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
 * Data binding for one stadium menu tile: the tile image.
 */
public abstract class ViewStadiumItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  protected ViewStadiumItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }

  @NonNull
  public static ViewStadiumItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component; attachToRoot is passed through, so when it is true the
    // inflated tree is added to root.
    return ViewDataBinding.<ViewStadiumItemBinding>inflateInternal(inflater, R.layout.view_stadium_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
