/*
 * An image view whose decoration depends on whether a drawable is set. With a drawable it draws a
 * thin rectangular frame just inside its bounds. Without one it draws four L-shaped corner marks.
 * Colours come from the QrCodeView styled attributes: index 0 colours the frame (default
 * transparent) and index 1 the corners (default black). Stroke widths and the corner length are
 * fixed dp values, converted to pixels once in the constructor.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.mivatra.R;

/**
 * A View to render QR code with corner decoration.
 */
public class QrCodeView extends AppCompatImageView {

  private final Paint framePaint = new Paint();
  private final Paint cornerPaint = new Paint();
  private final RectF frameRect = new RectF();
  /**
   * Length in pixels of each arm of a corner mark. At density 3, for example, 20dp becomes 60px.
   */
  private final float cornerLength;

  public QrCodeView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.QrCodeView, 0, 0);
    DisplayMetrics metrics = getResources().getDisplayMetrics();

    // Paint for the frame drawn around the QR code
    framePaint.setColor(typedArray.getColor(0, Color.TRANSPARENT));
    framePaint.setStyle(Paint.Style.STROKE);
    framePaint.setStrokeWidth(TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));

    // Paint for corner decoration
    cornerPaint.setColor(typedArray.getColor(1, Color.BLACK));
    cornerPaint.setStyle(Paint.Style.STROKE);
    cornerPaint.setStrokeWidth(TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));

    // Length of each corner line
    cornerLength = TypedValue.applyDimension(TypedValue
        .COMPLEX_UNIT_DIP, 20, metrics);

    typedArray.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (getDrawable() != null) {
      frameRect.set(0, 0, getWidth(), getHeight());
      // The inset equals the full 1dp stroke width, so the stroke, which is centred on the
      // rectangle edge, stays inside the view. For a 300x300px view at density 3 the rectangle
      // runs from 3 to 297 on each axis.
      frameRect.inset(framePaint.getStrokeWidth(), framePaint.getStrokeWidth());
      canvas.drawRect(frameRect, framePaint);
    } else {
      // A stroke is centred on its line, so moving each edge line in by half the width keeps the
      // whole 2dp stroke inside the view. At density 3 the 6px stroke gives an offset of 3px. Each
      // corner pairs a horizontal and a vertical line of cornerLength that meet at the view
      // corner.
      float stroke = cornerPaint.getStrokeWidth() / 2;

      // Top left
      canvas.drawLine(0, stroke, cornerLength, stroke, cornerPaint);
      canvas.drawLine(stroke, 0, stroke, cornerLength, cornerPaint);

      // Top right
      canvas.drawLine(getWidth() - cornerLength, stroke, getWidth(), stroke, cornerPaint);
      canvas.drawLine(getWidth() - stroke, 0, getWidth() - stroke, cornerLength, cornerPaint);

      // Bottom left
      canvas.drawLine(0, getHeight() - stroke, cornerLength, getHeight() - stroke, cornerPaint);
      // The bottom vertical lines are drawn from the bottom edge upward; the direction does not
      // change how the stroke looks.
      canvas.drawLine(stroke, getHeight(), stroke, getHeight() - cornerLength, cornerPaint);

      // Bottom right
      canvas.drawLine(getWidth(), getHeight() - stroke,
          getWidth() - cornerLength, getHeight() - stroke, cornerPaint);

      canvas.drawLine(getWidth() - stroke, getHeight(),
          getWidth() - stroke, getHeight() - cornerLength, cornerPaint);
    }
  }
}
