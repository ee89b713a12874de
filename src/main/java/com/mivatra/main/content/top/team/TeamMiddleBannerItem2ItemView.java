/*
 * Shows two banners side by side in one row. Both images start INVISIBLE, and each side becomes
 * visible only when its banner is set, which also loads that banner's image_url into it. Click
 * listeners and banners are kept in fields that the image click handlers read at tap time, so a
 * tap always reports the banner held at that moment. Every setter returns this, so calls chain, as
 * in setDataLeft(...).setLeftClickListener(...).
 */
package com.mivatra.main.content.top.team;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivatra.R;
import com.mivatra.main.model.banner.BannerData;
import com.mivatra.main.util.ImageViewUtil;

public class TeamMiddleBannerItem2ItemView extends TeamMiddleBannerItemView
{
    Context context = null;
    ViewGroup content = null;
    ImageView imageViewLeft = null;
    ImageView imageViewRight = null;
    private BannerData.Banner bannerLeft = null;
    private BannerData.Banner bannerRight = null;

    TeamMiddleBannerItemView.ClickListener clickListenerLeft = null;
    TeamMiddleBannerItemView.ClickListener clickListenerRight = null;

    public TeamMiddleBannerItem2ItemView(Context context)
    {
        super(context);
        init(context);
    }
    public TeamMiddleBannerItem2ItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public TeamMiddleBannerItem2ItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with this view as root, so the layout's children attach directly to this view. The
     * returned view is this view, and the lookups below run on it.
     */
    void init(Context context)
    {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(
                R.layout.view_top_team_middle_banner2, this);
        content = view.findViewById(R.id.content);
        imageViewLeft = view.findViewById(R.id.imageViewLeft);
        // INVISIBLE keeps the image's space in the layout. A side with no banner still reserves
        // its half, so the other image stays in place.
        imageViewLeft.setVisibility(View.INVISIBLE);
        imageViewRight = view.findViewById(R.id.imageViewRight);
        imageViewRight.setVisibility(View.INVISIBLE);
    }

    TeamMiddleBannerItem2ItemView setData(
            BannerData.Banner left, BannerData.Banner right)
    {
        setDataLeft(left);
        setDataRight(right);
        return this;
    }

    /**
     * left must be non-null whenever the image view exists, because its image_url is read at once.
     */
    TeamMiddleBannerItem2ItemView setDataLeft(BannerData.Banner left)
    {
        bannerLeft = left;
        if(imageViewLeft != null)
        {
            imageViewLeft.setVisibility(View.VISIBLE);
            ImageViewUtil.load(imageViewLeft, bannerLeft.image_url);
        }
        return this;
    }

    TeamMiddleBannerItem2ItemView setDataRight(BannerData.Banner right)
    {
        bannerRight = right;
        if(imageViewRight != null)
        {
            imageViewRight.setVisibility(View.VISIBLE);
            ImageViewUtil.load(imageViewRight, bannerRight.image_url);
        }
        return this;
    }

    TeamMiddleBannerItem2ItemView setClickListener(
            TeamMiddleBannerItemView.ClickListener left,
            TeamMiddleBannerItemView.ClickListener right)
    {
        setLeftClickListener(left);
        setRightClickListener(right);

        return this;
    }

    TeamMiddleBannerItem2ItemView setLeftClickListener( TeamMiddleBannerItemView.ClickListener left)
    {
        clickListenerLeft = left;
        if(imageViewLeft == null)
        {
            return this;
        }

        // The handler reads clickListenerLeft and bannerLeft when tapped, not the values passed
        // here. A later setDataLeft changes what a tap reports without re-registering, and a null
        // listener makes taps do nothing.
        imageViewLeft.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(clickListenerLeft != null)
                {
                    clickListenerLeft.onClick(bannerLeft);
                }
            }
        });

        return this;
    }

    TeamMiddleBannerItem2ItemView setRightClickListener( TeamMiddleBannerItemView.ClickListener right)
    {
        clickListenerRight = right;
        if(imageViewRight == null)
        {
            return this;
        }

        // Works like the left side: clickListenerRight and bannerRight are read at tap time, and a
        // null listener ignores taps.
        imageViewRight.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(clickListenerRight != null)
                {
                    clickListenerRight.onClick(bannerRight);
                }
            }
        });

        return this;
    }

}
