/*
 * A ScrollView whose constructors all run an empty init hook, and which turns off the fading edge
 * at the top of the scrolled content.
 */
package com.mivatra.main.display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AgreementScrollView extends ScrollView {
    public AgreementScrollView(Context context) {
        super(context);
        init(context);
    }

    public AgreementScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgreementScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Only the top edge is overridden: returning 0 stops the top fade from drawing, while the
     * bottom edge keeps ScrollView's own strength.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }
}
