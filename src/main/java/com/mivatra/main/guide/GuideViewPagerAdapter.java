/*
 * Pages a ViewPager through a fixed list of ready-made views, using each view itself as its page
 * key: instantiateItem attaches the view at a position and returns it, isViewFromObject matches by
 * identity, and destroyItem detaches it again.
 */
package com.mivatra.main.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public GuideViewPagerAdapter(List<View> views) {
        this.views = views;
    }


    @Override
    public int getCount() {
        return views.size();
    }

    /*
     * 判斷是否由對象生成界面
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /*
     * 初始化組件
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same view object is reused whenever its page comes back, so it must have no other
        // parent at this point, or addView fails.
        container.addView(views.get(position));
        return views.get(position);
    }

    /*
     * 銷燬組件
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }
}
