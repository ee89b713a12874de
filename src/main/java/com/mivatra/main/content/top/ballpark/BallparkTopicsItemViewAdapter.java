/*
 * Supplies pages for a ViewPager: each list element becomes a new BallparkTopicsItemView that is
 * added to the container and returned as its own page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view. Taps on a page pass its TopicsData to an
 * optional listener, and a touch flag shared by all pages lets the owning view tell whether any
 * page is being pressed.
 */
package com.mivatra.main.content.top.ballpark;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.mivatra.main.model.topics.TopicsData;

import java.util.ArrayList;

public class BallparkTopicsItemViewAdapter extends PagerAdapter {

    public interface Listener{
        void onClick(TopicsData topicsData);
    }

    Context context;
    ArrayList arrayList = new ArrayList();
    private Listener listener = null;
    /**
     * One flag for the whole adapter, not one per page: any touch action other than up or cancel
     * sets it, and up or cancel clears it.
     */
    private boolean isTouching = false;

    public BallparkTopicsItemViewAdapter(Context context, ArrayList arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    public BallparkTopicsItemViewAdapter setListener(Listener l){
        this.listener = l;
        return this;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BallparkTopicsItemView itemView = new BallparkTopicsItemView(context);

        // Elements that are not TopicsData still get a page, but that page has no data and no
        // click handling.
        Object obj = arrayList.get(position);
        if(obj instanceof TopicsData){
            TopicsData topicsData = (TopicsData)obj;
            itemView.setData(topicsData);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The listener field is read when the tap happens, so a listener set after
                        // the pages were built still receives taps.
                        listener.onClick( ((BallparkTopicsItemView) v).topicsData );
                    }
                }
            });
        }

        // スクロールの判定
        container.addView(itemView);
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouching = false;
                        break;
                    default:
                        isTouching = true;
                        break;
                }
                // Returning false leaves the event unconsumed, so the page's click listener and
                // the pager's swipe handling still receive it.
                return false;
            }
        });

        return itemView;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView( (View)object );
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }



    public boolean isTouching(){
        return isTouching;
    }
}
