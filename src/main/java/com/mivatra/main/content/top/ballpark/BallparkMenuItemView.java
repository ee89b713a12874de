/*
 * Common LinearLayout base for the one-column and two-column menu rows. It adds only the standard
 * constructors and the ClickListener contract through which a row reports the tapped menu entry.
 */
package com.mivatra.main.content.top.ballpark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivatra.main.model.menu.MenuData;

public class BallparkMenuItemView extends LinearLayout {

    public BallparkMenuItemView(Context context) {
        super(context);
    }

    public BallparkMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BallparkMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface ClickListener {
        void onClick(MenuData.Menu menu);
    }
}
