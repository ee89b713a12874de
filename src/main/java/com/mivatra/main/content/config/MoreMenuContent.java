/*
 * A menu row view that inflates its layout into itself and offers chained setters for icon, title
 * and a subtitle; all three constructors go through initViews.
 */
package com.mivatra.main.content.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivatra.R;

public class MoreMenuContent extends ConstraintLayout {
    ImageView iconView, arrowView;
    TextView titleView, subtitleView;
    Context context;

    public MoreMenuContent(Context context) {
        super(context);
        initViews(context);
    }

    public MoreMenuContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MoreMenuContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    /**
     * Every row gets the same id. Inflating with this as the root attaches the children to the
     * row, so the lookups below search only this row.
     */
    void initViews(Context context) {
        setId(R.id.more_item_parent);
        this.context = context;
        View constraintLayout = LayoutInflater.from(context).inflate(R.layout.view_more_menu_content, this);
        iconView = constraintLayout.findViewById(R.id.MenuIcon);
        titleView = constraintLayout.findViewById(R.id.titleText);
        subtitleView = constraintLayout.findViewById(R.id.versionText);
        arrowView = constraintLayout.findViewById(R.id.menuArrow);
    }

    public MoreMenuContent setIcon(@DrawableRes int iconId) {
        iconView.setImageResource(iconId);
        return this;
    }

    public MoreMenuContent setTitle(String titleId) {
        titleView.setText(titleId);
        return this;
    }

    /**
     * For rows that show a value instead of navigating: the arrow is hidden and the subtitle text
     * is made visible.
     */
    public MoreMenuContent setSubtitle(String id) {
        arrowView.setVisibility(GONE);
        subtitleView.setText(id);
        subtitleView.setVisibility(VISIBLE);
        return this;
    }
}
