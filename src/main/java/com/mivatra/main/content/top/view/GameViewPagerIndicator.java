/*
 * Shows a row of radio buttons, one per page, and checks the one for the current page. setCount
 * rebuilds every button and then calls setCurrentPosition(-1), so the first button is checked
 * whenever the count is positive. Later page changes go through setCurrentPosition, which clamps
 * the index to the buttons that exist. mCount and nowPosition are the shared state: mCount bounds
 * every index, and nowPosition is what getCurrentPosition reports.
 */
package com.mivatra.main.content.top.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivatra.R;

/**
 * ViewPagerのページ位置をラジオボタンで表示するインジケータ。
 */
public class GameViewPagerIndicator extends RadioGroup {

    /**
     * Number of buttons made by the last setCount call; it stays zero until setCount runs.
     */
    private int mCount;
    private int nowPosition = 0;
    private Context context;

    public GameViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);//設置成水平
        setGravity(Gravity.CENTER);

        this.context = context;
    }

    public GameViewPagerIndicator(Context context) {
        this(context,null);

        this.context = context;

    }

    /**
     * 表示する数の設定
     * @param count 表示数
     */
    public void setCount(int count)
    {
        this.mCount = count;
        // The old buttons are removed first, so calling setCount again replaces the row instead of
        // adding to it.
        removeAllViews();

        for (int i = 0; i < count; i++)
        {
            RadioButton bt = new RadioButton(getContext());
            // Focus and clicks are off, so the buttons only show the page and a touch cannot
            // change them.
            bt.setFocusable(false);
            bt.setClickable(false); //clickさせない
            // On releases before API 17, each button is sized to the indicator drawable's own
            // width and height. Newer releases keep the default layout params.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { //JELLY_BEAN_MR1より前
                // 下部のアイコン上下余白拡大部分
                Drawable  drawable = getResources().getDrawable(R.drawable.game_viewpager_indicator);
                bt.setButtonDrawable(R.drawable.game_viewpager_indicator);
                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                params.width = drawable.getIntrinsicWidth();
                params.height = drawable.getIntrinsicHeight();
                bt.setLayoutParams(params);
                // 下部のアイコン上下余白拡大部分
            } else {
                bt.setButtonDrawable(R.drawable.game_viewpager_indicator);
            }
            addView(bt);
        }

        // インジケータの初期位置の設定
        setCurrentPosition(-1);
    }

    /**
     * ページ遷移した際に呼び出されるindicatorの状態変更の処理
     * @param position 遷移先ページ番号（初期0始まり）
     */
    public void setCurrentPosition(int position)
    {
        //indicator　数
        int pageCount = this.mCount;

        //view pager の場合
        if(position >= pageCount)
        {
            //view pager(ListPageView)ページ数 -1(0初まり)
            position = pageCount-1;
        }

        //初期設定if no count
        if(position < 0)
        {
            if(pageCount > 0)
            {
                position = 0;
            }
            else
            {
                position = -1;
            }
        }

        // Example: with 3 buttons, 5 becomes 2 and -1 becomes 0. With 0 buttons any input ends as
        // -1, so nothing is checked and getCurrentPosition returns -1.
        nowPosition = position;

        //上記の処理で変更されなれば、indicator変更する
        if (!(position < 0) && position < pageCount  ) {
            nowPosition = position;
            RadioButton bt = (RadioButton) getChildAt(nowPosition);
            // RadioGroup unchecks the child that was checked before, so only one button stays
            // marked.
            bt.setChecked(true);
        }
    }

    public int getCurrentPosition()
    {
        return nowPosition;
    }
}
