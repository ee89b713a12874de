/*
 * Shows the image of the first entry in a MenuData and reports taps on it. init inflates the
 * layout and caches the ImageView. setData remembers entry 0 in menuContent and loads its icon by
 * URL, with a default drawable as the fallback. setContentClickListener wires the image tap to the
 * stored listener, passing whatever menuContent holds at the moment of the tap.
 */
package com.mivatra.main.content.stadium;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivatra.R;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.util.ApiEndpoints;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StadiumEventView extends RelativeLayout {
    private ImageView imageView;
    private Context context;
    MenuData.Menu menuContent = null;
    ContentClickListener clickListener = null;

    public interface ContentClickListener {
        public void onClick(MenuData.Menu menuContent);
    }

    public StadiumEventView(Context context) {
        super(context);
        init(context);
    }

    public StadiumEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StadiumEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_stadium_event, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        this.context = context;
    }

    void setData(MenuData data) {
        // Null or empty data shows the default drawable and leaves menuContent unchanged, so a
        // later tap still reports the earlier menu, or null if none was ever set.
        if( data == null || data.menuList.size() == 0 ) {
            imageView.setImageResource( R.drawable.rmp_default );
            return;
        }
        final MenuData.Menu menu = this.menuContent = data.menuList.get(0);
        // The icon URL is the icon path plus the menu id plus ".png"; for example, id "12" gives
        // the icon path followed by "12.png".
        String imageUrl = ApiEndpoints.getIconImagePath() + menu.id + ".png";
        // A new Picasso instance is built on each call so that a failure listener can be attached;
        // both that listener and the into() error callback put the default image back.
        Picasso.Builder builder = new Picasso.Builder(this.context);
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                imageView.setImageResource(R.drawable.rmp_default);
            }
        });
        Picasso picasso = builder.build();
        picasso.load(imageUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                imageView.setImageResource(R.drawable.rmp_default);
            }
        });

    }

    public StadiumEventView setContentClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
        // menuContent is read when the tap happens, not when the listener is set, so calling
        // setData after this still reports the new menu.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( StadiumEventView.this.clickListener != null ) {
                    StadiumEventView.this.clickListener.onClick(menuContent);
                }
            }
        });
        return this;
    }
}
