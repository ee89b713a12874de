/*
 * Converts between dp and pixels using the density stored by init. Before init, or when init was
 * given a null context, both methods return the value unchanged.
 */
package com.mivatra.main.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private static DisplayMetrics displayMetrics;

    public static void init(Context context) {
        if (context == null) return;

        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        if (displayMetrics == null) return (int)dp;

        // Truncates rather than rounds: 3dp at density 2.625 is 7.875, which gives 7.
        return (int)(dp * displayMetrics.density);
    }

    public static float pxToDp(int px) {
        if (displayMetrics == null) return (float)px;

        return (float)px / displayMetrics.density;
    }
}
