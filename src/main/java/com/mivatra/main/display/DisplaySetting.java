/*
 * Loads the app's custom typeface from the assets folder, picking the bold or the regular font
 * file. The one-argument overload asks for regular.
 */
package com.mivatra.main.display;

import android.content.Context;
import android.graphics.Typeface;

public class DisplaySetting {

    public Typeface getTypeFace(Context context, boolean isBold) {
        // A null context gives a null typeface, and no asset is opened.
        if (context == null) {
            return null;
        }

        // A new Typeface is built from the asset file on each call.
        return Typeface.createFromAsset(context.getAssets(), getFontFileName(isBold));

    }

    public Typeface getTypeFace(Context context) {
        return getTypeFace(context, false);
    }

    private String getFontFileName(boolean isBold) {

        if (isBold) {
            return "RakutenGlobal-B.otf";
        } else {
            return "RakutenGlobal-R.otf";
        }
    }
}
