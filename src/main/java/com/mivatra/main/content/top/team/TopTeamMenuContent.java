/*
 * A menu tile that inflates its layout into itself and offers chained setters for its title and
 * icon. setImageIcon1 builds the icon path by joining ApiEndpoints.getIconImagePath(), the given
 * id and ".png", then loads it with Picasso. A null or empty id loads nothing and leaves the
 * current image as it is.
 */
package com.mivatra.main.content.top.team;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatra.R;
import com.mivatra.main.util.ApiEndpoints;
import com.squareup.picasso.Picasso;

public class TopTeamMenuContent extends RelativeLayout
{

    ImageView imageIcon = null;
    TextView textMenuTitle = null;

    public TopTeamMenuContent(Context context)
    {
        super(context);
        init(context);
    }
    public TopTeamMenuContent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public TopTeamMenuContent(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    void init(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_top_menu_content, this);
        imageIcon = view.findViewById(R.id.imageIcon1);
        textMenuTitle = view.findViewById(R.id.textMenuTitle);

    }

    public TopTeamMenuContent setImageIcon1(String iconUrl)
    {
        if(iconUrl != null && !iconUrl.isEmpty())
        {
            String iconPath = ApiEndpoints.getIconImagePath() + iconUrl + ".png";
            // fit() waits until the ImageView is measured and resizes the image to its bounds,
            // instead of loading the image at full size.
            Picasso.get().load(iconPath).fit().into(imageIcon);
        }

        return this;
    }

    public TopTeamMenuContent setMenuTitle(String title)
    {
        textMenuTitle.setText(title);
        return this;
    }
}
