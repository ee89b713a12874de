/*
 * Draws a horizontal ticket card shaped as a rounded rectangle, with semicircular notches cut into
 * its top and bottom edges at the first child's measured width, and a vertical divider joining the
 * two notches. onSizeChanged rebuilds shadowPath and borderPath. Below Android P it also cuts the
 * outline's shadow into five vertical alpha bitmaps, and drawContent fills the notched outline.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class TicketItemLayout extends TicketShadowLayout {

    public TicketItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Pre-renders the shadow path into vertical bitmap slices
    private void buildSlices() {
        this.segments.clear();
        // The x position where the notches and divider sit.
        int left = getChildAt(0).getMeasuredWidth();

        int sliceLeft = - shadowRadius;
        int sliceRight = radius + shadowRadius;
        int sliceWidth = radius + shadowRadius + shadowRadius;
        addSlice(sliceLeft, sliceRight, sliceWidth);

        sliceLeft = sliceRight;
        sliceRight = left - notchRadius - shadowRadius;
        // A one-column bitmap is enough for the straight top and bottom edges; its destination
        // rect stretches it across that span.
        sliceWidth = 1;
        addSlice(sliceLeft, sliceRight, sliceWidth);

        sliceLeft = sliceRight;
        sliceRight = left + notchRadius + shadowRadius;
        sliceWidth = 2 * notchRadius + 2 * shadowRadius;
        addSlice(sliceLeft, sliceRight, sliceWidth);

        sliceLeft = sliceRight;
        sliceRight = getWidth() - radius - shadowRadius;
        sliceWidth = 1;
        addSlice(sliceLeft, sliceRight, sliceWidth);

        sliceLeft = sliceRight;
        sliceRight = -1;    // -1: right edge is derived from the slice width
        sliceWidth = radius + shadowRadius + shadowRadius * 2;
        addSlice(sliceLeft, sliceRight, sliceWidth);
    }

    private void addSlice(int sliceLeft, int sliceRight, int sliceWidth) {
        // Each slice covers the card's full height plus shadowRadius above and below.
        int sliceHeight = getHeight() + shadowRadius * 2;
        Bitmap bitmap = Bitmap.createBitmap(sliceWidth, sliceHeight,
                Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-shadowDx, -shadowDy);     // remove shadow shift
        // Moves sliceLeft to bitmap column 0 and the card's top to row shadowRadius.
        canvas.translate(- sliceLeft, shadowRadius);
        canvas.drawPath(shadowPath, shadowPaint);

        int right = sliceRight == -1 ? sliceLeft + sliceWidth : sliceRight;
        // Example: sliceLeft 20, sliceRight 100, shadowDx 0, shadowDy 4, shadowRadius 8, height
        // 120 gives rect (20, -4, 100, 132).
        Rect rect = new Rect(shadowDx + sliceLeft, shadowDy - shadowRadius,
                shadowDx + right, shadowDy - shadowRadius + sliceHeight);
        segments.add(new BitmapSegment(bitmap, rect));
    }

    @Override
    protected void drawContent(Canvas canvas) {
         canvas.drawPath(shadowPath, fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The measured width is used because measuring has finished by the time onSizeChanged
        // runs, while child positions are only assigned later in onLayout.
        int seg = getChildAt(0).getMeasuredWidth();
        this.shadowPath.rewind();
        shadowPath.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
        clipPath.rewind();
        // The circles are centred on the top and bottom edges at seg, so each cuts a semicircle of
        // notchRadius.
        clipPath.addCircle(seg, 0, notchRadius, Path.Direction.CW);
        shadowPath.op(clipPath, Path.Op.DIFFERENCE);
        clipPath.rewind();
        clipPath.addCircle(seg, h, notchRadius, Path.Direction.CW);
        shadowPath.op(clipPath, Path.Op.DIFFERENCE);

        borderPath.rewind();
        // The divider runs between the two notch bottoms, e.g. h=120 and notchRadius 12 give a
        // line from y=12 to y=108.
        borderPath.moveTo(seg, notchRadius);
        borderPath.lineTo(seg, h - notchRadius);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            buildSlices();
        }
    }
}
