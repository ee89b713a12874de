/*
 * A vertical LinearLayout holding three VoteItemView rows created by each constructor, each 71 dp
 * tall with 0.5 dp gaps. setOptions binds option i to row i and turns each row's check changes
 * into SelectionListener calls through the static selectedIndex, unchecking the other rows when
 * one is selected. updateData2 pushes new percentages, which makes each row rebuild itself.
 * dispatchDraw clips to a rounded rectangle, fills white and draws a blurred line at the bottom,
 * and onMeasure adds offsetY pixels of height.
 */
package com.mivatra.main.content.view;

import model.Vote;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mivatra.main.util.DisplayUtils;
import com.mivatra.main.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class VoteView extends LinearLayout {

    /**
     * Three rows in display order; setOptions, updateData2 and setSelectOption index it directly,
     * so indices past 2 make get throw IndexOutOfBoundsException.
     */
    private List<VoteItemView> items = null;

    private List<VoteOption> options = null;

    private Vote vote = null;

    private boolean inGameArea = false;

    final float cornerRadius = toPx(4f);
    private final Paint paint = new Paint();
    private final int offsetX = toPx(0f);
    /**
     * One dp in pixels, used as blur and shadow radius and as the extra measured height.
     */
    private final int offsetY = toPx(1f);

    /**
     * Static, so every VoteView shares it, and VoteItemView.onOptionChecked reads it; -1 means no
     * row selected yet.
     */
    public static int selectedIndex = -1;

    private void initViews(Context context) {
        this.setOrientation(VERTICAL);


        VoteItemView view1 = new VoteItemView(context);
        view1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, toPx(71f)));

        VoteItemView view2 = new VoteItemView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, toPx(71f));
        lp.topMargin = toPx(0.5f);
        view2.setLayoutParams(lp);

        VoteItemView view3 = new VoteItemView(context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, toPx(71f));
        lp2.topMargin = toPx(0.5f);
        view3.setLayoutParams(lp2);

        this.addView(view1);
        this.addView(view2);
        this.addView(view3);

        items = new LinkedList<>();

        items.add(view1);
        items.add(view2);
        items.add(view3);
    }

    /**
     * Setting selectedIndex before checking makes the row's onOptionChecked see a matching index
     * and call onSelected rather than onSelectedAt; an already checked row is left untouched.
     */
    private static void onItemClick(VoteItemView viewItem, int pos, View v) {
        if (!viewItem.isChecked()) {
            selectedIndex = pos;
            viewItem.setChecked(true);
        }
    }

    /**
     * Rebuilt on every draw; the mask filter and shadow both use offsetY as their radius.
     */
    private void setupPaint() {
        int color = Color.parseColor("#7FA6A6A6");
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(toPx(1f));
        this.paint.setMaskFilter(new BlurMaskFilter(offsetY, BlurMaskFilter.Blur.NORMAL));
        paint.setShadowLayer(offsetY, 0.0f, 0.0f, color);
        paint.setDither(true);
    }

    public VoteView(Context context) {
        super(context);
        initViews(context);
    }

    public VoteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private int toPx(Float value) {
        return DisplayUtils.dpToPx(value);
    }

    /**
     * Only the row at selectedIndex gets through. Trace: row 0 checked, user checks row 2,
     * onSelectedAt sets selectedIndex to 2, then the loop reports onDeselected(0) and unchecks row
     * 0, whose resulting onDeselected callback is dropped by the guard, and finally reports
     * onSelected(2).
     */
    private void notifySelection(int position, SelectionListener selectionListener, boolean checked) {
        if (position != selectedIndex) return;

        for (int i = 0; i < items.size(); i++) {
            if (i == selectedIndex) {
                if (checked) {
                    selectionListener.onSelected(i);
                } else {
                    selectionListener.onDeselected(i);
                }
            } else {
                if (items.get(i).isChecked()) {
                    selectionListener.onDeselected(i);
                    items.get(i).setChecked(false);
                }
            }
        }
    }

    public Vote getVote() {
        return vote;
    }

    public List<VoteOption> getVoteData() {
        return options;
    }

    public void setInGameArea(boolean b) {
        this.inGameArea = b;
    }

    public void setVote(Vote vote) {
        this.vote = vote;
    }

    /**
     * Binds option i to row i; more than three options makes items.get throw. Each row also gets a
     * click handler that checks it.
     */
    public void setOptions(List<VoteOption> options, final SelectionListener listener) {

        this.options = options;
        for (int i = 0; i < options.size(); i++) {
            VoteOption data = options.get(i);
            VoteItemView v = items.get(i);
            // A copy is needed because the anonymous listener and lambda can only capture
            // effectively final locals, and i changes.
            int position = i;
            v.bind(
                    i,
                    data.title,
                    data.percent,
                    data.imageUrl,
                    data.clickAction, new VoteItemView.SelectListener() {
                        @Override
                        public void onSelectedAt(int index) {
                            selectedIndex = index;
                            onSelected();
                        }

                        @Override
                        public void onSelected() {
                            notifySelection(position, listener, true);
                        }

                        @Override
                        public void onDeselected() {
                            notifySelection(position, listener, false);
                        }
                    });

            v.setOnClickListener(v2 -> onItemClick(v, position, v2));
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping precedes super.dispatchDraw, so the white fill, the bottom line and every row
        // are all cut to the rounded rectangle.
        setupPaint();
        Path path = new Path();
        float[] radii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(viewRect, radii, Path.Direction.CW);
        // offset nothing.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        int lineHeight = getHeight();
        canvas.restore();

        canvas.clipPath(path);
        canvas.drawColor(Color.WHITE);
        canvas.drawLine(0, lineHeight, getWidth(), lineHeight, paint);
        super.dispatchDraw(canvas);

    }

    /**
     * Each setPercent call rebuilds its row and replays the bar animation with the new value.
     */
    public void updateData2(List<VoteOption> options) {
        LogUtil.getInstance().debug("VoteView#updateData() called");
        this.options = options;
        for (int i = 0; i < options.size(); i++) {
            VoteOption data = options.get(i);
            VoteItemView v = items.get(i);
            v.setPercent(data.percent);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adds offsetY pixels below the rows, e.g. 3 px on a screen where 1 dp equals 3 px.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + offsetY);
    }

    /**
     * optionId is a row index; selectedIndex is not set here, so the row's check goes through
     * onSelectedAt like a user tap.
     */
    public void setSelectOption(int optionId) {
        VoteItemView item = items.get(optionId);
        item.setChecked(true);
    }

    public interface SelectionListener {
        void onSelected(int voteOptionId);

        void onDeselected(int voteOptionId);
    }

    /**
     * Immutable option values; VoteView reads the private fields directly as the enclosing class.
     */
    public static class VoteOption {
        private final VoteItemView.ClickAction clickAction;
        private final String title;
        private final float percent;
        private final String imageUrl;

        public VoteOption(
                VoteItemView.ClickAction clickAction,
                String title,
                float percent,
                String imageUrl
        ) {
            this.clickAction = clickAction;
            this.title = title;
            this.percent = percent;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
