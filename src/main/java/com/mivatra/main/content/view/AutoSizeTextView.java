/*
 * Turns on uniform auto-sizing from every constructor, so the text shrinks to fit the view's
 * bounds whether the view is built in code or inflated from XML. setMaxLine passes its limit on to
 * setMaxLines, which the fitting respects.
 */
package com.mivatra.main.content.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * TextView that shrinks its text to fit its bounds; setMaxLine limits the lines it may use.
 */
public class AutoSizeTextView extends AppCompatTextView {

    public AutoSizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoSizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoSizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Uses the library's default minimum, maximum and step text sizes. With uniform sizing,
        // width and height are scaled together.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    /**
     * Auto-sizing fits the text within this many lines, so a lower limit gives smaller text for
     * long strings.
     */
    public void setMaxLine(int maxLine) {
        setMaxLines(maxLine);
    }
}
