/*
 * Two-column menu row whose left and right images are bound and tapped independently. Both images
 * start invisible and each becomes visible only once its side is bound, so a row with only a left
 * menu shows an empty right half. Each side can be bound from the server, with an icon URL built
 * from the id, or natively, with the id parsed as a drawable resource id. Each side's click
 * listener reports the menu bound to that side at tap time.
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

public class BallparkMenuItem2View extends BallparkMenuItemView {
    ViewGroup content = null;
    Context context;
    ImageView imageViewLeft, imageViewRight;
    /**
     * Each side's menu stays null until that side is bound; until then its image is invisible and
     * receives no taps.
     */
    private MenuData.Menu menuContentLeft = null;
    private MenuData.Menu menuContentRight = null;
    BallparkMenuItemView.ClickListener clickListenerLeft = null;
    BallparkMenuItemView.ClickListener clickListenerRight = null;

    public BallparkMenuItem2View(Context context) {
        super(context);
        init(context);
    }

    public BallparkMenuItem2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallparkMenuItem2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.view_top_ballpark_menu_item2, this);

        this.content = (ViewGroup)layout.findViewById(R.id.content);

        imageViewLeft = (ImageView)layout.findViewById(R.id.imageViewLeft);
        // INVISIBLE rather than GONE keeps the image's layout space, so each side keeps its column
        // position even if the other side is never bound.
        imageViewLeft.setVisibility(View.INVISIBLE);

        imageViewRight = (ImageView)layout.findViewById(R.id.imageViewRight);
        imageViewRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds both sides from the server path, left first and then right.
     */
    BallparkMenuItem2View setData( MenuData.Menu menuLeft, MenuData.Menu menuRight ) {

        setDataLeft(menuLeft);
        setDataRight(menuRight);

        return this;
    }

    BallparkMenuItem2View setDataLeft( MenuData.Menu menuContent ) {
        menuContentLeft = menuContent;

        if( imageViewLeft != null ) {
            imageViewLeft.setVisibility(View.VISIBLE);
            // The icon URL is the icon path plus the id plus ".png"; for example, id "3" gives the
            // icon path followed by "3.png".
            String imageUrl = ApiEndpoints.getIconImagePath() + menuContent.id + ".png";
            Picasso.get().load( imageUrl ).into(imageViewLeft);
        }

        return this;
    }

    BallparkMenuItem2View setDataRight( MenuData.Menu menuContent ) {
        menuContentRight = menuContent;

        if( imageViewRight != null ) {
            imageViewRight.setVisibility(View.VISIBLE);
            String imageUrl = ApiEndpoints.getIconImagePath() + menuContent.id + ".png";
            Picasso.get().load( imageUrl ).into(imageViewRight);
        }
        return this;
    }


    public BallparkMenuItem2View setNativeDataLeft( MenuData.Menu menuContent ) {
        menuContentLeft = menuContent;

        if( imageViewLeft != null ) {
            imageViewLeft.setVisibility(View.VISIBLE);
            // The id is parsed as a resource id, so a non-numeric id throws NumberFormatException.
            imageViewLeft.setImageResource( Integer.parseInt(menuContent.id) );
        }

        return this;
    }

    public BallparkMenuItem2View setNativeDataRight( MenuData.Menu menuContent ) {

        menuContentRight = menuContent;

        if( imageViewRight != null ) {
            imageViewRight.setVisibility(View.VISIBLE);
            imageViewRight.setImageResource( Integer.parseInt(menuContent.id) );
        }

        return this;
    }

    public BallparkMenuItem2View setLeftClickListener(ClickListener clickListenerLeft) {
        this.clickListenerLeft = clickListenerLeft;
        if( imageViewLeft != null ) {
            // Taps are caught on each image separately, and menuContentLeft is read at tap time,
            // so binding after this still reports the newer menu.
            imageViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( BallparkMenuItem2View.this.clickListenerLeft != null ) {
                        BallparkMenuItem2View.this.clickListenerLeft.onClick(menuContentLeft);
                    }
                }
            });
        }
        return this;
    }

    public BallparkMenuItem2View setRightClickListener(ClickListener clickListenerRight) {
        this.clickListenerRight = clickListenerRight;
        if( imageViewRight != null ) {
            // Same as the left side, using the right image and menuContentRight.
            imageViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( BallparkMenuItem2View.this.clickListenerRight != null ) {
                        BallparkMenuItem2View.this.clickListenerRight.onClick(menuContentRight);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Sets both sides' listeners in one call; either may be null, which makes taps on that side do
     * nothing.
     */
    BallparkMenuItem2View setClickListener(ClickListener clickListenerLeft, ClickListener clickListenerRight) {
        setLeftClickListener(clickListenerLeft);
        setRightClickListener(clickListenerRight);
        return this;
    }

}
