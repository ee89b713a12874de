/*
 * Builds a vertical menu from server MenuData by appending rows to the parent container in its
 * inflated layout. Entries flagged divide are paired into two-column rows, and other entries get
 * full-width rows. Every row's taps go through the inner ClickListener to one
 * ContentClickListener. Subclasses use parent, context and setData to add rows of their own.
 */
package com.mivatra.main.content.top.ballpark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivatra.R;
import com.mivatra.main.model.menu.MenuData;

public class BallparkMenuView extends LinearLayout {
    protected Context context;
    protected ViewGroup parent;

    public interface ContentClickListener {
        void onClick(MenuData.Menu menu);
    }

    private ContentClickListener contentClickListener = null;

    public BallparkMenuView(Context context) {
        super(context);
        init(context);
    }

    public BallparkMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallparkMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        View inflatView = LayoutInflater.from(context).inflate(R.layout.view_top_ballpark_menu, this);
        parent = (ViewGroup) inflatView.findViewById(R.id.parent);
    }

    /**
     * 可変アラインメントメニューを作成。BallparkMenuItem1View と BallparkMenuItem2View の組み合わせを
     * 親Viewにぶら下げてゆく。
     */
    protected BallparkMenuView setData( MenuData data ) {
        // Null or empty data adds no rows.
        if( data == null ) return this;

        int count = data.menuList.size();
        if( count == 0 ) return this;

        BallparkMenuItem2View menuItem2View = null;
        // Example with divide flags [T, T, F, T]: the first two fill one two-column row, the F
        // gets a full-width row, and the last T starts a new pair that is added after the loop
        // with only its left side. With [T, F], the pending left-only row is added first, then the
        // full-width row.
        for( int i = 0; i < count; i ++ ) {
            MenuData.Menu menuContent = data.menuList.get(i);
            if( menuContent.divide == true && menuItem2View == null ) {
                menuItem2View = new BallparkMenuItem2View(context);
                menuItem2View.setDataLeft(menuContent).setLeftClickListener(new BallparkMenuView.ClickListener());
            }
            else if( menuContent.divide == true && menuItem2View != null ) {
                menuItem2View.setDataRight(menuContent).setRightClickListener(new BallparkMenuView.ClickListener());
                parent.addView( menuItem2View );
                menuItem2View = null;
            } else {
                // Adding a pending left-only row before the full-width row keeps the rows in list
                // order.
                if( menuItem2View != null ) {
                    parent.addView( menuItem2View );
                    menuItem2View = null;
                }
                BallparkMenuItem1View menuItem1View = new BallparkMenuItem1View(context).setData(menuContent).setClickListener(new ClickListener());
                parent.addView( menuItem1View );
            }
        }

        //1つしかないときは、下側にぶら下げ
        if( menuItem2View != null ) {
            // Its right image was never bound, so it stays invisible.
            parent.addView( menuItem2View );
        }

        return this;
    }


    /**
     * An inner class, so each instance reads contentClickListener at tap time; setting the
     * listener after setData still reaches every row.
     */
    public class ClickListener implements BallparkMenuItemView.ClickListener {
        @Override
        public void onClick(MenuData.Menu menu) {
            if( contentClickListener != null ) {
                contentClickListener.onClick(menu);
            }
        }
    }
    protected BallparkMenuView setContentClickListener( ContentClickListener contentClickListener ) {
        this.contentClickListener = contentClickListener;
        return this;
    }

}
