/*
 * Inflates a layout with a single AutoSizeTextView for the hero text and shows it only when there
 * is something to show. Construction calls the setter with an empty string, so the text starts
 * hidden.
 */
package com.mivatra.main.content.top.homeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.R;
import com.mivatra.main.content.view.AutoSizeTextView;

public class CompositionMyHeroView extends FrameLayout {

    private AutoSizeTextView heroText;

    public CompositionMyHeroView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.composition_home_my_hero, this);
        heroText = findViewById(R.id.heroText);
        setMyHeroPresenceText("");
    }

    public void setMyHeroPresenceText(String myheroText) {
        // The one-line limit is reapplied on every call, whether the text is shown or hidden.
        heroText.setMaxLine(1);
        if (myheroText != null) {
            // Null and empty input both hide the view and leave the old text in place. Any
            // non-empty string, even whitespace, is shown.
            if (!myheroText.isEmpty()) {
                heroText.setVisibility(VISIBLE);
                heroText.setText(myheroText);
            } else {
                heroText.setVisibility(GONE);
            }
        } else {
            heroText.setVisibility(GONE);
        }
    }

    public CompositionMyHeroView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompositionMyHeroView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
