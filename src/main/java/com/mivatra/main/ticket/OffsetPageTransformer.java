/*
 * A ViewPager2 transformer that moves each page sideways by 44 dp per unit of position, which
 * pulls the neighbouring pages toward the centre page.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * チケットのオフセットページのトランスフォーマー.
 */
class OffsetPageTransformer implements ViewPager2.PageTransformer {
  private final float offsetPx;

  public OffsetPageTransformer(Context context) {
    offsetPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        44,
        context.getResources().getDisplayMetrics()
    );
  }

  @Override
  public void transformPage(@NonNull View page, float position) {
    // For example, the next page at position 1 moves 44 dp left, and the current page at 0 stays
    // in place.
    page.setTranslationX(-position * offsetPx);
  }
}
