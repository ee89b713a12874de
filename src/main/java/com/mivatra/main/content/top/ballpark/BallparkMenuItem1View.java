/*
 * Full-width menu row with one image that reports taps on its content area. A menu is bound in one
 * of two ways: setData loads an icon from the server path using the menu id, and setNativeData
 * treats the id as a drawable resource id. setClickListener then forwards taps along with the
 * bound menu.
 */
package com.mivatra.main.content.top.ballpark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivatra.R;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.util.ApiEndpoints;
import com.squareup.picasso.Picasso;

public class BallparkMenuItem1View extends BallparkMenuItemView {
    Context context;
    ViewGroup content;
    ImageView imageView;
    private MenuData.Menu menuContent = null;
    BallparkMenuItemView.ClickListener clickListener = null;
    public BallparkMenuItem1View(Context context) {
        super(context);
        init(context);
    }

    public BallparkMenuItem1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallparkMenuItem1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        // Because inflate attaches to this view and returns it, the lookups below search this
        // row's own children.
        View layout = LayoutInflater.from(context).inflate(R.layout.view_top_ballpark_menu_item1, this);

        content = (ViewGroup)layout.findViewById(R.id.content);
        imageView = (ImageView)layout.findViewById(R.id.imageView);
    }

    /**
     * MENUサーバから取得したリスト順に対応している画像関連データをセットする
     */
    BallparkMenuItem1View setData( MenuData.Menu menuContent ) {

        this.menuContent = menuContent;

        //イメージの読み込み
        if( imageView != null ) {
            // For example, id "7" loads the icon path followed by "7.png".
            String imageUrl = ApiEndpoints.getIconImagePath() + menuContent.id + ".png";
            Picasso.get().load( imageUrl ).into(imageView);
        }

        return this;
    }

    /**
     * ネイティブ表示用。画像リソースIDからセットする
     */
    public BallparkMenuItem1View setNativeData(MenuData.Menu menuContent) {
        this.menuContent = menuContent;

        //イメージをセット
        if( imageView != null ) {
            // The id has to be a decimal resource id, like those StadiumMenuView writes; any other
            // string makes parseInt throw NumberFormatException.
            imageView.setImageResource( Integer.parseInt(menuContent.id) );
        }

        return this;
    }


    public BallparkMenuItem1View setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        if( content != null ) {
            // The listener sits on the content group rather than the image, so the whole row is
            // tappable, and menuContent is read at tap time.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( BallparkMenuItem1View.this.clickListener != null ) {
                        BallparkMenuItem1View.this.clickListener.onClick(menuContent);
                    }
                }
            });
        }
        return this;
    }
}
