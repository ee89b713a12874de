/*
 * init takes a listener, a toolbar view and a scrolling view, and returns this same instance so
 * calls can be chained.
 */
package com.mivatra.main.display;

import android.view.View;

public class ToolbarScroller {
    protected boolean _scrollAnimation = false;

    public ToolbarScroller init(
            IToolbarScrollable listener,
            View toolbarView,
            View scrollableView) {
        return this;
    }

}
