/*
 * Base LinearLayout that paints a drop shadow, then a background drawn by the subclass through
 * drawBackground, then a dashed divider. Background colour, radius, shadow blur and offset, and
 * divider colour come from the TicketLayout XML attributes. backgroundPath, dividerPath and
 * softwareShadow are only read here, so their content comes from subclasses. Below Android P the
 * shadow is drawn from those bitmaps; from P on it is a shadow layer on backgroundPath. On attach,
 * ancestors stop clipping children up to the group tagged by markContainer, so the shadow can
 * reach outside the view's bounds.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.mivatra.R;

import java.util.ArrayList;
import java.util.List;

abstract class TicketLayout extends LinearLayout {
    /**
     * Created only below Android P, where onDraw draws these bitmaps in place of the shadow-layer
     * paint; null on later versions.
     */
    protected List<BitmapDrawable> softwareShadow;

    protected final Path backgroundPath = new Path();
    protected final Paint backgroundPaint = new Paint();
    protected final Paint shadowPaint = new Paint();
    protected final int radius;
    protected final int shadowBlur;
    protected final int shadowX;
    protected final int shadowY;

    protected final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Path dividerPath = new Path();

    private Paint softwareShadowPaint;

    protected final Path cornerPath = new Path();

    /**
     * Fixed at 8dp, apart from the radius attribute.
     */
    protected final int cornerRadius;

    /**
     * Marks the outermost ancestor whose child clipping onAttachedToWindow turns off.
     */
    static void markContainer(ViewGroup container) {
        container.setTag(R.id.containerTagKey, true);
    }

    protected TicketLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layouts skip onDraw by default; without this no shadow, background or divider would
        // appear.
        setWillNotDraw(false);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TicketLayout, 0, 0);
        try {
            backgroundPaint.setColor(a.getColor(R.styleable.TicketLayout_backgroundColor, Color.WHITE));
            radius = (int) a.getDimension(R.styleable.TicketLayout_radius, 0);
            shadowBlur = (int) a.getDimension(R.styleable.TicketLayout_shadowBlur, 0);
            shadowX = (int) a.getDimension(R.styleable.TicketLayout_shadowX, 0);
            shadowY = (int) a.getDimension(R.styleable.TicketLayout_shadowY, 0);
            // Shadow colour is black with alpha 0x33 of 0xff, about 20% opaque.
            shadowPaint.setShadowLayer(shadowBlur, shadowX, shadowY, 0x33000000);
            dividerPaint.setColor(a.getColor(R.styleable.TicketLayout_dividerColor, 0xffe6e6e6));
        } finally {
            // In finally so the TypedArray is returned even if reading an attribute throws.
            a.recycle();
        }

        // A transparent fill, so drawing backgroundPath with this paint shows only its shadow
        // layer.
        shadowPaint.setColor(0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            softwareShadow = new ArrayList<>();

            softwareShadowPaint = new Paint();
            softwareShadowPaint.setStyle(Paint.Style.FILL);
            softwareShadowPaint.setColor(0xff000000);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // Dash pattern of 4dp drawn, 2dp gap.
        float[] paths = {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm)};
        dividerPaint.setPathEffect(new DashPathEffect(paths, 0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent viewParent = this;
        // Climbs while the parent is a ViewGroup, turning off clipping on each, and stops after
        // the tagged container; with no tag it goes up to the topmost ViewGroup.
        while ((viewParent = viewParent.getParent()) != null && viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.setClipChildren(false);
            if (parent.getTag(R.id.containerTagKey) != null) {
                break;
            }
        }
    }

    protected static class BitmapDrawable {
        private final Bitmap bitmap;
        private final Rect src;
        private final Rect dst;

        public BitmapDrawable(Bitmap bitmap, Rect dst) {
            this.bitmap = bitmap;
            this.src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.dst = dst;
        }

        void draw(Canvas canvas, Paint paint) {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            for (BitmapDrawable obj : softwareShadow) {
                obj.draw(canvas, softwareShadowPaint);
            }
        } else {
            canvas.drawPath(backgroundPath, shadowPaint);
        }

        drawBackground(canvas);

        // Drawn last so the divider lies over the background.
        canvas.drawPath(dividerPath, dividerPaint);
    }

    abstract protected void drawBackground(Canvas canvas);
}
