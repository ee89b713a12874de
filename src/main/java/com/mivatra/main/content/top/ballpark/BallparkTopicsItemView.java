/*
 * RelativeLayout holding one topic image. init inflates the item layout and caches its ImageView.
 * setData stores the TopicsData and has Picasso load its image URL sized to fit the view, showing
 * a loading drawable until the image arrives.
 */
package com.mivatra.main.content.top.ballpark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivatra.R;
import com.mivatra.main.model.topics.TopicsData;
import com.squareup.picasso.Picasso;

public class BallparkTopicsItemView extends RelativeLayout {
    private ImageView imageView;
    private Context context;
    TopicsData topicsData = null;

    public BallparkTopicsItemView(Context context) {
        super(context);
        init(context);
    }

    public BallparkTopicsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallparkTopicsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_top_ballpark_topics_item, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        this.context = context;
    }

    void setData( TopicsData data ) {
        topicsData = data;
        // fit() delays the request until the ImageView has been measured; data has to be non-null
        // because its image field is read directly.
        Picasso.get().load(topicsData.image).fit().placeholder( R.drawable.loading ).into(imageView);
    }

}
