package pager;

/**
 * Page events of a ViewPager, registered through ViewPagerHelper.addOnPageChangeListener.
 * onScrolled takes the pixel offset before the fractional one.
 */
public interface PageChangeListener {
    void onScrolled(int position, int positionOffsetPixels, float offset);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
