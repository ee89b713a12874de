/*
 * A page indicator built from a RadioGroup of radio buttons that cannot be tapped or focused, so
 * the checked button changes only through setCurrentPosition. buildIndicators recreates the
 * buttons for a page count and checks the first one. RadioGroup unchecks the previously checked
 * button whenever another child is checked.
 */
package com.mivatra.main.content.top.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivatra.R;

public class HomeViewPagerIndicator extends RadioGroup {
    private int pageCount;
    private Context context;
    private int currentPosition = 0;

    public HomeViewPagerIndicator(Context context) {
        this(context, null);
        this.context = context;
    }

    public HomeViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(RadioGroup.HORIZONTAL);
        setGravity(Gravity.CENTER);
        this.context = context;
    }

    public void buildIndicators(int size, boolean higlight) {
        pageCount = size;
        removeAllViews();
        for (int index = 0; index < pageCount; index++) {
            RadioButton button = new RadioButton(getContext());
            button.setFocusable(false);
            button.setClickable(false);

            // higlight picks the alternate indicator drawable for every button.
            if (!higlight) {
                button.setButtonDrawable(R.drawable.home_pager_indicator);
            } else {
                button.setButtonDrawable(R.drawable.home_pager_indicator_alt);
            }
            addView(button);
        }
        // -1 is clamped to 0, so a non-empty indicator starts on the first page.
        setCurrentPosition(-1);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        // Clamps into range: with 3 pages, 7 becomes 2 and -4 becomes 0; with no pages, any value
        // becomes -1 and nothing is checked.
        if (position >= pageCount) {
            position = pageCount - 1;
        }
        if (position < 0) {
            if (pageCount > 0) {
                position = 0;
            } else {
                position = -1;
            }
        }
        currentPosition = position;
        if (position >= 0 && position < pageCount) {
            currentPosition = position;
            RadioButton button = (RadioButton) getChildAt(position);
            button.setChecked(true);
        }
    }
}
