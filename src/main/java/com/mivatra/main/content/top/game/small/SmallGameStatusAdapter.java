/*
 * Feeds a ViewPager a freshly built SmallGameStatusView for each game and reports a tap on a page
 * to the Listener as that game's ID.
 */
package com.mivatra.main.content.top.game.small;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mivatra.main.model.game.NearestGameData;

public class SmallGameStatusAdapter extends PagerAdapter {

    private Listener listener;
    Context context;
    private NearestGameData nearestGameData = null;
    public SmallGameStatusAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        if(nearestGameData != null) {
            return nearestGameData.games.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(nearestGameData != null) {
            NearestGameData.Game game = nearestGameData.games.get(position);
            SmallGameStatusView viewGroup = new SmallGameStatusView(context);
            viewGroup.setData(game);
            // The game ID rides on the view's tag so the click handler can recover it; a null ID
            // never reaches the listener, because null is not an instance of String.
            viewGroup.setTag(game.ID);
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at click time, so a later setData call also
                    // redirects clicks from pages already built.
                    if(listener != null) {
                        Object tag = view.getTag();
                        if(tag instanceof String) {
                            listener.onClick((String)tag);
                        }
                    }
                }
            });
            container.addView(viewGroup);
            return viewGroup;
        } else {
            return super.instantiateItem(container, position);
        }

    }

    /**
     * Unlike the large adapter there is no cap on the game count; after the data is replaced, the
     * pager still needs notifyDataSetChanged to pick up a new count.
     */
    public SmallGameStatusAdapter setData(NearestGameData nearestGameData, Listener listener) {
        this.nearestGameData = nearestGameData;
        this.listener = listener;
        return this;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }


    public static interface Listener {
        void onClick(String id);
    }
}
