/*
 * Draws a vertical ticket card shaped as a rounded rectangle, with two semicircular notches cut
 * into its left and right edges at the bottom of the middle child. It can also cover the whole
 * card in a solid colour that blocks touches. onLayout rebuilds the shared paths after the
 * children are placed: the rounded mask, the notched outline, screen-height strips of that
 * outline, and divider lines between the children. drawContent, dispatchDraw and onDrawForeground
 * then read those paths on each frame. Below Android P, onLayout also cuts the outline's shadow
 * into five pre-rendered alpha bitmaps.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TicketDetailLayout extends TicketShadowLayout {
    private int maskColor;
    private final Path maskPath = new Path();
    private final List<Path> maskPaths = new ArrayList<>();
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 16dp converted to pixels once; the divider lines start and end this far inside the left and
     * right edges.
     */
    private final float inset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    /**
     * Full physical display height including system bars, from getRealSize; it sets the height of
     * each strip in maskPaths.
     */
    private final int screenHeight;

    public TicketDetailLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        screenHeight = p.y;
        foregroundPaint.setStyle(Paint.Style.FILL);
        setOrientation(LinearLayout.VERTICAL);
    }

    // Pre-renders the shadow path into horizontal bitmap slices
    private void buildSlices() {
        // Cleared first so that each layout pass replaces the old slices instead of adding to
        // them.
        segments.clear();
        // The pre-rendered notch band is centred on the bottom of the child where the notches are cut.
        int childHeight = getChildAt(getChildCount() / 2 - 1).getBottom();

        // The first slice covers the top corners, from shadowRadius above the card to
        // radius+shadowRadius below its top edge, drawn at its natural height.
        int sliceTop = - shadowRadius;
        int sliceBottom = radius + shadowRadius;
        int sliceHeight = radius + shadowRadius + shadowRadius;
        addSlice(sliceTop, sliceBottom, sliceHeight);

        sliceTop = sliceBottom;
        sliceBottom = childHeight - notchRadius - shadowRadius;
        // A one-row bitmap is enough for the straight side edges, where every row is the same; its
        // destination rect stretches it, e.g. from radius+shadowRadius down to
        // childHeight-notchRadius-shadowRadius.
        sliceHeight = 1;
        addSlice(sliceTop, sliceBottom, sliceHeight);

        sliceTop = sliceBottom;
        sliceBottom = childHeight + notchRadius + shadowRadius;
        sliceHeight = 2 * notchRadius + 2 * shadowRadius;   // notch diameter plus shadow on both sides
        addSlice(sliceTop, sliceBottom, sliceHeight);

        sliceTop = sliceBottom;
        sliceBottom = getHeight() - radius - shadowRadius;
        sliceHeight = 1;
        addSlice(sliceTop, sliceBottom, sliceHeight);

        sliceTop = sliceBottom;
        sliceBottom = -1;    // -1: bottom is derived from the slice height
        // The bottom slice starts radius+shadowRadius above the card's bottom and, at this height,
        // ends 2*shadowRadius below it.
        sliceHeight = radius + shadowRadius + shadowRadius * 2;
        addSlice(sliceTop, sliceBottom, sliceHeight);
    }

    /**
     * Renders shadowPath with shadowPaint into an alpha-only bitmap as wide as the card plus
     * shadowRadius on each side, and records the rect it should be drawn into.
     */
    private void addSlice(int sliceTop, int sliceBottom, int sliceHeight) {
        int sliceWidth = getWidth() + shadowRadius * 2;

        Bitmap bitmap = Bitmap.createBitmap(sliceWidth, sliceHeight,
                Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-shadowDx, -shadowDy);     // remove shadow shift
        // Shifts the canvas so card x=0 falls on bitmap column shadowRadius and sliceTop falls on
        // row 0.
        canvas.translate(shadowRadius, - sliceTop);
        canvas.drawPath(shadowPath, shadowPaint);

        int bottom = sliceBottom == -1 ? sliceTop + sliceHeight : sliceBottom;
        // The destination adds back the shadow offset removed above; e.g. width 300, shadowRadius
        // 8, shadowDx 0 gives left -8 and right 308.
        Rect rect = new Rect(shadowDx - shadowRadius, shadowDy + sliceTop,
                shadowDx - shadowRadius + sliceWidth, shadowDy + bottom);
        segments.add(new BitmapSegment(bitmap, rect));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Fills the notched outline one screen-height strip at a time; together the strips cover
        // the outline from 0 to the view height.
        for (Path path: maskPaths) {
            canvas.drawPath(path, fillPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int check = canvas.save();
        // Children are clipped to the plain rounded rectangle, which has no notches;
        // restoreToCount keeps the clip from reaching later drawing.
        canvas.clipPath(maskPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(check);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ignore touches while a mask color is set
        return maskColor == Color.TRANSPARENT && super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // The overlay is painted after the children, over the notched outline strips.
        if (maskColor != Color.TRANSPARENT) {
            for (Path path: maskPaths) {
                canvas.drawPath(path, foregroundPaint);
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Index of the middle child, e.g. 1 for four children and 0 for three; the notches sit at
        // its bottom.
        int middle = getChildCount() / 2 -1;
        int split = getChildAt(middle).getBottom();
        this.maskPath.rewind();
        maskPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        shadowPath.rewind();
        // The outline is the rounded rect minus two circles of notchRadius centred on the left and
        // right edges at split, which leaves a semicircular bite in each side.
        shadowPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        clipPath.rewind();
        clipPath.addCircle(0, split, notchRadius, Path.Direction.CW);
        shadowPath.op(clipPath, Path.Op.DIFFERENCE);
        clipPath.rewind();
        clipPath.addCircle(getWidth(), split, notchRadius, Path.Direction.CW);
        shadowPath.op(clipPath, Path.Op.DIFFERENCE);

        maskPaths.clear();
        // Example: height 2500 and screenHeight 2000 give two strips, [0,2000) and [2000,4000),
        // each intersected with the outline; a height of 0 gives none.
        for (int y = 0; y < getHeight(); y += screenHeight) {
            Path path = new Path();
            path.addRect(0, y, getWidth(), y + screenHeight, Path.Direction.CW);
            path.op(shadowPath, Path.Op.INTERSECT);
            maskPaths.add(path);
        }

        this.borderPath.rewind();
        // A divider is drawn at the bottom of every child except the last.
        for (int i = 0; i < getChildCount() - 1; i++) {
            int splitLoc = getChildAt(i).getBottom();
            borderPath.moveTo(inset, splitLoc);
            borderPath.lineTo(getWidth() - inset, splitLoc);
        }

        // On lower API levels the bitmap slices are rebuilt on every layout pass, after the paths
        // above are final.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            buildSlices();
        }
    }

    /**
     * While the colour is transparent, the overlay is skipped and touches pass through; the paint
     * keeps its old colour but goes unused.
     */
    void setMaskColor(int color) {
        maskColor = color;
        if (color != Color.TRANSPARENT) {
            foregroundPaint.setColor(color);
        }
        invalidate();
    }
}
