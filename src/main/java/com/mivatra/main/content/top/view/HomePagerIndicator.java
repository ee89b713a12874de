/*
 * Draws a centered horizontal row of page dots, one plain View per page, each painting a circle
 * with its own Paint so that dots can be recolored independently. initialize builds the dots and
 * the parallel itemViews and itemPaints lists from pageCount, and setSize rebuilds them for a new
 * count. updateSelection recolors the dots so that only the dot at the given position uses the
 * active color. Both lists stay index-aligned with the child views, which the recolor helpers rely
 * on.
 */
package com.mivatra.main.content.top.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mivatra.main.util.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

public class HomePagerIndicator extends LinearLayout {
    /**
     * Read when initialize runs; field initialisers run before the constructor bodies, so the
     * first build makes five dots.
     */
    public int pageCount = 5;
    final int inactiveColor = Color.parseColor("#CECECE");
    final int activeColor = Color.parseColor("#333333");
    private List<View> itemViews;
    private List<Paint> itemPaints;

    /**
     * position indexes itemPaints, so it must be below the current dot count.
     */
    private void highlightItem(int position, View view) {
        Paint p = itemPaints.get(position);
        p.setColor(activeColor);
        view.invalidate();
    }

    private void resetItem(int position, View view) {
        Paint p = itemPaints.get(position);
        p.setColor(inactiveColor);
        view.invalidate();
    }

    public HomePagerIndicator(Context context) {
        super(context);
        initialize(context);
    }

    public HomePagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HomePagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Appends dots without removing existing children, so a rebuild must clear the layout first,
     * as setSize does; the two lists are replaced, not extended.
     */
    public void initialize(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        itemViews = new LinkedList<>();
        itemPaints = new LinkedList<>();

        for (int i = 0; i < this.pageCount; i++) {
            final Paint paint = new Paint();
            paint.setColor(inactiveColor);

            View view = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);

                    // Each dot view is 6dp square, so a circle with a 3dp radius centered at half
                    // its size fills it edge to edge.
                    canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, toPixels(3), paint);
                }

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(toPixels(6), toPixels(6));
                }
            };

            LinearLayout.LayoutParams itemLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only dots after the first get an 8dp start margin, so five dots span 5 × 6 + 4 × 8 =
            // 62dp.
            if (i != 0) {
                itemLp.setMarginStart(toPixels(8));
            }

            view.setLayoutParams(itemLp);
            addView(view);

            itemViews.add(view);
            itemPaints.add(paint);
        }
    }

    public int toPixels(float dps) {
        return DisplayUtils.dpToPx(dps);
    }

    // update indicators
    public void updateSelection(int position) {
        // A position outside 0..size-1 matches no dot, so every dot turns inactive.
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            // Copied because the lambda needs an effectively final index.
            int index = i;
            if (i == position) {
                // Posting queues each recolor on the dot's message queue instead of applying it
                // immediately.
                view.post(() -> highlightItem(position, view));
            } else {
                view.post(() -> resetItem(index, view));
            }
        }
    }

    public void setSize(int size) {
        pageCount = size;
        removeAllViews();
        initialize(getContext());
        invalidate();
    }
}
