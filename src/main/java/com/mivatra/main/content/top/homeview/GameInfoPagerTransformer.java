/*
 * Shifts each ViewPager2 page 24 dp toward the center per page of offset: page +1 moves left 24
 * dp, and page −1 moves right 24 dp.
 */
package com.mivatra.main.content.top.homeview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.mivatra.main.util.DisplayUtils;

public class GameInfoPagerTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setTranslationX(-DisplayUtils.dpToPx(24.0F) * position);
    }
}
