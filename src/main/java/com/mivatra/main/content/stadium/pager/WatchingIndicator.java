/*
 * A centred horizontal row of dots used as a page indicator. Each dot is an anonymous View that
 * draws a circle with its own Paint. selectPage recolours those paints so one dot is dark and the
 * rest are light. Dots and paints live in two lists filled together in init, so index i in one
 * matches index i in the other. Each colour change is posted to that dot's queue, then the dot is
 * invalidated so it redraws with the new colour.
 */
package com.mivatra.main.content.stadium.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mivatra.main.util.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

public class WatchingIndicator extends LinearLayout {

    /**
     * Sets how many dots and paints init creates; it is static and not final, so it is shared by
     * every indicator.
     */
    private static int DOT_COUNT = 5;

    final int inactiveColor = Color.parseColor("#CECECE");
    final int activeColor = Color.parseColor("#333333");

    private List<Paint> dotPaints;
    private List<View> dots;

    public WatchingIndicator(Context context) {
        super(context);
        init(context);
    }

    public WatchingIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatchingIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void activate(int position, View view) {
        dotPaints.get(position).setColor(activeColor);

        view.invalidate();
    }

    private void deactivate(int position, View view) {
        dotPaints.get(position).setColor(inactiveColor);

        view.invalidate();
    }

    /**
     * Called from every constructor; calling it again would add five more child views and replace
     * both lists.
     */
    public void init(Context context) {

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        dots = new LinkedList<>();
        dotPaints = new LinkedList<>();

        for (int i = 0; i < DOT_COUNT; i++) {
            Paint paint = new Paint();
            paint.setColor(inactiveColor);
            View view = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    // A 3 dp radius centred in a 6 dp square view gives a circle that exactly
                    // fills the dot.
                    canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, toPx(3), paint);
                }

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Ignores the parent's measure specs and always reports a fixed 6 dp square.
                    setMeasuredDimension(toPx(6), toPx(6));
                }
            };
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only dots after the first get a start margin, so the spacing appears between dots
            // and not before the row.
            if (i != 0) {
                params.setMarginStart(toPx(8));
            }
            view.setLayoutParams(params);
            this.addView(view);
            dots.add(view);
            dotPaints.add(paint);
        }
    }

    public int toPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    /**
     * For example, selectPage(2) darkens the third dot and lightens the others; a position outside
     * 0 to 4 leaves every dot light.
     */
    public void selectPage(int position) {
        for (int i = 0; i < dots.size(); i++) {
            View view = dots.get(i);
            // The loop variable is copied so the posted lambdas can capture an effectively final
            // index.
            int index = i;
            if (i == position) {
                view.post(() -> activate(index, view));
            } else {
                view.post(() -> deactivate(index, view));
            }
        }
    }
}
