/*
 * Shows topic pages in a ViewPager sized to 16:9, with a row of radio buttons as a page indicator,
 * and advances the pages automatically on a main-thread Handler. setAdapter fills the pager and
 * creates one indicator button per page. Auto-scroll begins when startAutoScroll or
 * restartAutoScroll is called, and a page selection or an indicator tap also calls
 * restartAutoScroll. Every page change, whether from a swipe, a tap or the timer, reschedules the
 * single runnable. The runnable waits another full delay while the pager or the adapter reports a
 * touch in progress.
 */
package com.mivatra.main.content.top.ballpark;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivatra.R;

public class BallparkTopicsView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    Context context;
    ViewPager viewPager;
    RadioGroup topicsIndicator;
    /**
     * Bound to the main looper, so the auto-scroll runnable changes views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the pager's own touch listener and checked together with the adapter's page-level
     * flag.
     */
    boolean isViewPagerTouching = false;

    public BallparkTopicsView(Context context) {
        super(context);
        init(context);
    }

    public BallparkTopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallparkTopicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context){
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.view_top_ballpark_topics, this);

        viewPager = v.findViewById(R.id.viewPager);
        topicsIndicator = v.findViewById(R.id.topicsIndicator);
        viewPager.addOnPageChangeListener(this);
        // Runs after the first layout, once the pager's width is known. The listener removes
        // itself so that changing the height does not trigger it again.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The older removal method is used below API 16, where
                // removeOnGlobalLayoutListener is not available.
                if (Build.VERSION.SDK_INT < 16)
                {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else
                {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
// 16:9
                int viewPagerHeight = viewPager.getWidth() * 9 / 16;
                // The height follows the width with integer division: for example, a width of 1080
                // px gives 1080 * 9 / 16 = 607 px.
                ViewGroup.LayoutParams param = viewPager.getLayoutParams();
                param.height = viewPagerHeight;

                viewPager.setLayoutParams(param);
                viewPager.requestLayout();
            }
        });
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isViewPagerTouching = false;
                        break;
                    default:
                        isViewPagerTouching = true;
                        break;
                }
                // Not consuming the event lets the pager still process it, so swiping keeps
                // working.
                return false;
            }
        });
    }

    void setAdapter(BallparkTopicsItemViewAdapter pagerAdapter){
        if(viewPager != null){
            viewPager.setAdapter(pagerAdapter);

            // One button is made per page, so a button's child index is the page index that
            // onClick selects.
            int count = pagerAdapter.getCount();
            for( int i=0; i<count; i++ ){
                RadioButton button = new RadioButton(this.getContext());
                button.setButtonDrawable(R.drawable.game_viewpager_indicator);
                button.setOnClickListener(this);
                topicsIndicator.addView(button);
            }

            // 最初をON
            RadioButton checkedButton = (RadioButton)topicsIndicator.getChildAt(0);
            // getChildAt returns null when the adapter has no pages, and then no button is
            // checked.
            if(checkedButton != null){
                checkedButton.setChecked(true);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // ラジオボタンのON処理
        RadioButton checkedButton = (RadioButton)topicsIndicator.getChildAt(i);
        // The buttons are direct children of a RadioGroup, so checking this one unchecks the
        // previous page's button.
        checkedButton.setChecked(true);

        // Every selection, including one made by the timer itself, pushes the next automatic step
        // back by the full delay.
        restartAutoScroll();

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onClick(View v) {
        if(!(v instanceof RadioButton)){
            return;
        }

        restartAutoScroll();

        // indexOfChild maps the tapped button back to its page, using the one-button-per-page
        // order that setAdapter built.
        int index = topicsIndicator.indexOfChild(v);
        viewPager.setCurrentItem(index);

    }

    /**
     * 自動スクロール
     */
    private Runnable runnableAutoScroll = new Runnable() {
        @Override
        public void run() {

            if(viewPager == null){
                return;
            }

            PagerAdapter adapter = viewPager.getAdapter();
            if(adapter instanceof BallparkTopicsItemViewAdapter){
                BallparkTopicsItemViewAdapter pagerAdapter = (BallparkTopicsItemViewAdapter) adapter;
                // While a page is pressed, the step is skipped and tried again after another full
                // delay, so the pager does not move under the user's finger.
                if(pagerAdapter.isTouching()){
                    restartAutoScroll();
                    return;
                }
            }

            if(BallparkTopicsView.this.isViewPagerTouching){
                restartAutoScroll();
                return;
            }

            int currentIndex = viewPager.getCurrentItem();

            // 自動スクロール
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            if(pagerAdapter == null){
                return;
            }
            // The index wraps around: with 3 pages, index 0 goes to 1 and 1 goes to 2, while 2
            // goes back to 0 because 3 < 3 is false.
            if( currentIndex + 1< pagerAdapter.getCount()){
                // 次に進む
                viewPager.setCurrentItem(currentIndex + 1, true);
            }else{
                // 最初に戻る
                viewPager.setCurrentItem(0, true);
            }
        }
    };

    void startAutoScroll(){
        // The delay comes from an integer resource. restartAutoScroll removes any pending run
        // before calling this, so at most one step is queued through it.
        handler.postDelayed(runnableAutoScroll, context.getResources().getInteger(R.integer.main_top_topics_auto_scroll_ms));
    }
    void cancelAutoScroll(){
        // Removes all pending posts of this runnable from the handler.
        handler.removeCallbacks(runnableAutoScroll);
    }

    void restartAutoScroll(){
        cancelAutoScroll();
        startAutoScroll();
    }


}
