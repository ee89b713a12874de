/*
 * Declares the typed view fields and the bindable visibility variable for a push-settings layout:
 * a top layout, a ConfigPushSwitch and a bottom layout. A subclass constructor maps these views
 * and hands them in. mVisible is stored here, but only the subclass applies it to views, through
 * its setVisible implementation.
 */
package com.mivatra.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.mivatra.main.content.config.ConfigPushSwitch;

public abstract class MainFragmentConfigPushBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout topLayout;

    @NonNull
    public final ConfigPushSwitch pushSwitch;

    @NonNull
    public final LinearLayout bottomLayout;

    @Bindable
    protected Boolean mVisible;


    protected MainFragmentConfigPushBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout topLayout
        , ConfigPushSwitch pushSwitch
        , LinearLayout bottomLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.topLayout = topLayout;
        this.pushSwitch = pushSwitch;
        this.bottomLayout = bottomLayout;
    }

    /**
     * The value is boxed so it may be null; the shown implementation stores it, marks it dirty and
     * schedules a rebind rather than touching views directly.
     */
    public abstract void setVisible(@Nullable Boolean visible);
}
