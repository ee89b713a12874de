/*
 * Callbacks for a toolbar scrolling up or down, each given the related view.
 */
package com.mivatra.main.display;

import android.view.View;

public interface IToolbarScrollable {
    public void onToolbarScrollUp(View v);
    public void onToolbarScrollDown(View v);
}
