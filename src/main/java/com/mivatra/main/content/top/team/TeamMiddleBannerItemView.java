/*
 * A LinearLayout base for the middle-banner row views. It adds only the ClickListener interface,
 * through which a row reports the tapped banner, and its three constructors pass straight through
 * to LinearLayout.
 */
package com.mivatra.main.content.top.team;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivatra.main.model.banner.BannerData;

public class TeamMiddleBannerItemView extends LinearLayout
{
    public TeamMiddleBannerItemView(Context context)
    {
        super(context);
    }
    public TeamMiddleBannerItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public TeamMiddleBannerItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public interface ClickListener
    {
        void onClick(BannerData.Banner banner);
    }

}
