/*
 * Draws a scanning viewfinder: a square window spanning the view width minus 55dp per side,
 * starting 105dp from the top, with the rest of the view dimmed and white L-shaped marks on its
 * four corners. Both paths are rebuilt in onSizeChanged and only drawn in onDraw. getRect exposes
 * the window in this view's own coordinates for the scanner's crop.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

public class ViewfinderView extends View {
    private final float insetX;
    private final float insetY;
    private final float cornerLength;
    private final float cornerThickness;

    private final Paint maskPaint = new Paint();
    private final Path maskPath = new Path();

    private final Paint framePaint = new Paint();
    private final Path framePath = new Path();

    /**
     * getRect returns this same instance, so callers see later size changes; it is empty until the
     * first onSizeChanged.
     */
    private final RectF frameRect;

    public ViewfinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        maskPaint.setStyle(Paint.Style.FILL);
        // An alpha of 0x66 dims the area outside the window to about 40%.
        maskPaint.setColor(0x66000000);

        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(0xffffffff);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        insetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, dm);
        insetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, dm);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        frameRect = new RectF();
    }

    public RectF getRect() {
        return frameRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawPath(framePath, framePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The bottom is insetY plus the window width, which makes the window square: at 3x density
        // on a 1080 px wide view, it spans (165, 315) to (915, 1065), 750 px a side.
        frameRect.set(insetX, insetY, w - insetX, w - 2 * insetX + insetY);

        maskPath.rewind();
        maskPath.addRect(0, 0, w, h, Path.Direction.CCW);
        Path mask = new Path();
        mask.addRect(frameRect, Path.Direction.CCW);
        // The dimmed area is the whole view minus the window.
        maskPath.op(mask, Path.Op.DIFFERENCE);

        framePath.rewind();
        framePath.addRect(frameRect, Path.Direction.CW);

        // Frame-local cut-outs: the interior inset by the stroke thickness, plus a vertical and a
        // horizontal band that remove the middle of each edge, leaving 40dp by 4dp arms at each
        // corner. The offset then moves them onto the window.
        mask.rewind();
        float w2 = cornerThickness;
        float h2 = cornerThickness;
        float w3 = this.frameRect.width() - cornerThickness;
        float h3 = this.frameRect.height() - cornerThickness;
        mask.addRect(w2, h2, w3, h3, Path.Direction.CW);
        float w1 = this.frameRect.width() - cornerLength;
        mask.addRect(cornerLength, 0, w1, this.frameRect.height(), Path.Direction.CW);
        float h1 = this.frameRect.height() - cornerLength;
        mask.addRect(0, cornerLength, this.frameRect.width(), h1, Path.Direction.CW);
        mask.offset(frameRect.left, frameRect.top);

        framePath.op(mask, Path.Op.DIFFERENCE);
    }
}
