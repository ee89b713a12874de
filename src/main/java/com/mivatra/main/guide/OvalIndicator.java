/*
 * Draws a horizontal row of equal circles, one per ViewPager page, with the dot of the selected
 * page in its own color. Size and colors are read from styled attributes at construction and baked
 * into two Paints. setupWithViewPager then fixes the dot count and registers a page listener that
 * updates the highlighted index and redraws.
 */
package com.mivatra.main.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.mivatra.R;

public class OvalIndicator extends View {
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private int pageCount;
    private float dotRadius;
    private float dotSpacing;
    private int selectedColor;
    private int unselectedColor;
    private int currentPosition;

    public OvalIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OvalIndicator);
        // Attributes are read by their index within the styleable; a missing size falls back to 2
        // pixels and missing colors to black and gray.
        dotRadius = typedArray.getDimension(1, 2f);
        dotSpacing = typedArray.getDimension(0, 2f);
        selectedColor = typedArray.getColor(2, Color.BLACK);
        unselectedColor = typedArray.getColor(3, Color.GRAY);
        typedArray.recycle();

        initPaints();
    }

    private void initPaints() {
        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);

        unselectedPaint = new Paint();
        unselectedPaint.setColor(unselectedColor);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setupWithViewPager has set a positive page count.
        if(pageCount<1) return;
        // Row width is every dot's diameter plus the gaps between dots; e.g. 3 pages, radius 4 and
        // spacing 2 give 24 + 4 = 28, and in a view 100 wide startX is 36.
        float totalWidth = 2*pageCount*dotRadius + (pageCount-1)*dotSpacing ;
        float startX = (getWidth()-totalWidth)/2;

        for(int i=0;i <pageCount;i++){
            // Steps of one diameter plus one gap from startX give each dot's left edge: 36, 46 and
            // 56 in the example above.
            float cx = startX + (i * (dotRadius * 2 + dotSpacing)) ;
            float cy = (float) getHeight()/2;
            float top = cy - dotRadius;
            float bottom = cy + dotRadius;
            float left = cx;
            float right = cx + (dotRadius * 2);
            if(i==currentPosition)
                canvas.drawOval(left, top, right, bottom, selectedPaint);
            else
                canvas.drawOval(left, top, right, bottom, unselectedPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is one dot diameter whatever the parent asks for; width takes the spec size as
        // given.
        int height = (int) (dotRadius * 2);
        setMeasuredDimension(width, height);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // The adapter must already be set; its count is read once here, so later changes to the
        // adapter's size do not change the dot count.
        pageCount = viewPager.getAdapter().getCount();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                invalidate();
            }
        });
        invalidate();
    }
}
