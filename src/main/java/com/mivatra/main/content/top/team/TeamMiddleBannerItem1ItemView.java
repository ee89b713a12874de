/*
 * Shows a single banner image that loads through Picasso and reports taps on its content area to
 * the ClickListener together with the banner data. The constructors inflate the layout; setData
 * then stores the banner and starts the image load. setClickListener attaches the tap handler.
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
import com.squareup.picasso.Picasso;

public class TeamMiddleBannerItem1ItemView extends TeamMiddleBannerItemView{

    Context context;

    ViewGroup content;
    ImageView imageView;
    private BannerData.Banner banner = null;
    ClickListener clickListener = null;

    public TeamMiddleBannerItem1ItemView(Context context) {
        super(context);
        init(context);
    }

    public TeamMiddleBannerItem1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TeamMiddleBannerItem1ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * コンテキストや各インスタンスのセット
     */
    void init(Context context){

        this.context = context;

        // レイアウト設定
        View view = LayoutInflater.from(context).inflate(R.layout.view_top_team_middle_banner1, this);
        content = view.findViewById(R.id.content);
        imageView = view.findViewById(R.id.imageView);
    }

    /**
     * バナーデータをセットして画像の読み込み
     * @param banner　セットするバナーデータ
     * @return　自身の参照
     */
    TeamMiddleBannerItem1ItemView setData(BannerData.Banner banner){

        this.banner = banner;

        // banner must not be null, because its image_url is read here for the load.
        if(imageView != null){

            Picasso.get()
                    .load(banner.image_url)
                    .into(imageView);
        }

        return this;
    }

    /**
     * クリックリスナーのセット
     * @return　自身の参照
     */
    TeamMiddleBannerItemView setClickListener(ClickListener clickListener){

        this.clickListener = clickListener;

        if(content != null){

            // Each call installs a new handler. The handler reads the listener and the banner
            // fields at tap time, so a setData made after this call still reports the newer
            // banner.
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(TeamMiddleBannerItem1ItemView.this.clickListener != null){
                        TeamMiddleBannerItem1ItemView.this.clickListener.onClick(banner);
                    }
                }
            });
        }

        return this;
    }
}
