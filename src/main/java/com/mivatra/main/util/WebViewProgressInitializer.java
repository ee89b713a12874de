/*
 * Sets up a progress bar as a hidden, indeterminate spinner tinted with one fixed colour.
 */
package com.mivatra.main.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public class WebViewProgressInitializer {
    public static void Init(ProgressBar progressBar) {
        progressBar.setIndeterminate(true);
        // SRC_IN keeps the drawable's shape and replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(247, 183, 56), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
    }
}
