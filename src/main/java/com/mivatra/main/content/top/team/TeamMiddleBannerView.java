/*
 * Builds the middle-banner area from BannerData by adding one row to the inflated parent
 * container: a two-banner row when divide is set, otherwise a one-banner row. Every row's taps go
 * to the private ClickListener, which forwards the banner to whatever ContentClickListener is set
 * at tap time. Because of this, setContentClickListener may be called after setData. setData only
 * adds views and never removes earlier ones, so calling it twice stacks two rows.
 */
package com.mivatra.main.content.top.team;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivatra.R;
import com.mivatra.main.model.banner.BannerData;
import com.mivatra.main.util.DateUtils;

public class TeamMiddleBannerView extends LinearLayout
{
    Context context = null;
    ViewGroup parent = null;

    public TeamMiddleBannerView(Context context)
    {
        super(context);
        init(context);
    }
    public TeamMiddleBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public TeamMiddleBannerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context)
    {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_top_team_middle_banner, this);
        parent = view.findViewById(R.id.parent);
    }

    /**
     * Adds nothing when data or middle_banner1 is null, or when divide is set but middle_banner2
     * is null. Example: with divide true, banner1 outside its period and banner2 inside it,
     * isBanner1Enable is false and isBanner2Enable is true. The two-banner row is still added, and
     * both sides are filled, banner1 included.
     */
    TeamMiddleBannerView setData(BannerData data)
    {
        if (data == null)
        {
            return this;
        }
        if (data.middle_banner1 == null)
        {
            return this;
        }
        if (data.divide && data.middle_banner2 == null)
        {
            return this;
        }

        boolean isBanner1Enable = data.middle_banner1.isEnable(DateUtils.now());
        // The null check covers the non-divide case, where middle_banner2 may be absent.
        boolean isBanner2Enable = data.middle_banner2 != null && data.middle_banner2.isEnable(DateUtils.now());
        if(data.divide)
        {
            if(isBanner1Enable || isBanner2Enable)
            {
                TeamMiddleBannerItem2ItemView item2 = new TeamMiddleBannerItem2ItemView(context);
                item2.setDataLeft(data.middle_banner1).setLeftClickListener(new ClickListener());
                item2.setDataRight(data.middle_banner2).setRightClickListener(new ClickListener());
                parent.addView(item2);
            }
        }
        else
        {
            if(!data.divide && isBanner1Enable)
            {
                TeamMiddleBannerItem1ItemView item1 = new TeamMiddleBannerItem1ItemView(context);
                item1.setData(data.middle_banner1).setClickListener(new ClickListener());
                parent.addView(item1);
            }
        }
        return this;
    }


    // コンテンツクリックリスナー
    public interface ContentClickListener
    {
        void onClick(BannerData.Banner menu);
    }

    private ContentClickListener contentClickListener = null;

    TeamMiddleBannerView setContentClickListener(ContentClickListener listner)
    {
        contentClickListener = listner;
        return this;
    }

    /**
     * Adapts the row interface to ContentClickListener. It looks up contentClickListener on each
     * tap, and a null value makes taps do nothing.
     */
    private class ClickListener implements TeamMiddleBannerItemView.ClickListener
    {
        @Override
        public void onClick(BannerData.Banner banner)
        {
            if(contentClickListener != null)
            {
                contentClickListener.onClick(banner);
            }
        }
    }

}
