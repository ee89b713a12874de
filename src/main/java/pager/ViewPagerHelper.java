/*
 * Adapts ViewPager's page callbacks to PageChangeListener: one anonymous forwarder is registered
 * on the pager and passes each event straight through.
 */
package pager;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {
    /**
     * Registers listener on pager and returns the ViewPager listener that forwards to it.
     */
    public static ViewPager.OnPageChangeListener addOnPageChangeListener(ViewPager pager, PageChangeListener listener) {
        ViewPager.OnPageChangeListener forward = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager gives the fraction before the pixels, while the listener takes pixels
                // first, so the two arguments are swapped.
                listener.onScrolled(position, positionOffsetPixels, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        pager.addOnPageChangeListener(forward);
        // Callers need this forwarder, not their own listener, to unregister later.
        return forward;
    }
}
