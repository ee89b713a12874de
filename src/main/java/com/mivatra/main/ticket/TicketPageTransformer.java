/*
 * Shifts each ViewPager2 page 44dp against its offset so neighbouring pages sit closer; a page at
 * position 1 moves 44dp left.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

class TicketPageTransformer implements ViewPager2.PageTransformer {

    private final float gap;

    public TicketPageTransformer(Context context) {
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setTranslationX(-gap * position);
    }
}
