/*
 * Implements a pinch-zoom and drag image view on top of an image matrix. onMeasure fits and
 * centers the drawable once the view has a size, storing the fitted size in contentWidth and
 * contentHeight. The touch listener feeds every event to a ScaleGestureDetector and then pans in
 * DRAG mode, while ScaleListener multiplies currentScale within minScale and maxScale. Both paths
 * post onto the shared matrix and then call fixTrans to pull the image back into bounds, and
 * dispatchTouchEvent decides when the parent may take horizontal moves. Zoom start and end are
 * reported through PhotoChangeListener.
 */
package com.mivatra.main.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    Matrix matrix;

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minScale = 1f;
    float maxScale = 2f;
    /**
     * Scratch buffer for the nine matrix values, reused by fixTrans on every call.
     */
    float[] m;
    /**
     * Zoom relative to the fitted size; 1 means the fit computed in onMeasure.
     */
    float currentScale = 1f;

    int viewWidth, viewHeight;

    /**
     * Size of the drawable after the fit in onMeasure, before currentScale is applied.
     */
    protected float contentWidth;
    protected float contentHeight;

    /**
     * Previous event coordinates, used by dispatchTouchEvent to compare horizontal and vertical
     * motion.
     */
    private int lastY = 0;
    private int lastX = 0;

    /**
     * Last measured size, so the fit runs only when the size actually changes.
     */
    int prevWidth;
    int prevHeight;
    PhotoChangeListener photoListener;
    ScaleGestureDetector scaleDetector;
    Context context;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        m = new float[9];
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so onScaleBegin can switch mode to ZOOM and
                // keep the DRAG branch below from panning during a pinch.
                scaleDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(curr);
                        startTouch.set(lastTouch);
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;
                            // Deltas are zeroed on an axis where the scaled content fits, then
                            // fixTrans clamps whatever translation remains.
                            float fixTransX = getFixDragTrans(deltaX, viewWidth, contentWidth * currentScale);
                            float fixTransY = getFixDragTrans(deltaY, viewHeight, contentHeight * currentScale);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTrans();
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        int xDiff = (int) Math.abs(curr.x - startTouch.x);
                        int yDiff = (int) Math.abs(curr.y - startTouch.y);
                        // Treat a short movement at the original scale as a tap
                        if (xDiff < 8 && yDiff < 8) {
                            // Taps only fire performClick while unzoomed, so tapping a zoomed
                            // image never triggers the click listener.
                            if (currentScale == 1f) {
                                performClick();
                            }
                        }
                        break;
                    // Lifting one finger of a pinch ends dragging, so the remaining finger does
                    // not pan until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                }
                // Pushes the matrix back to the view after every event, including those that
                // changed nothing.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    // Keeps the image inside the view bounds after a translation or scale
    void fixTrans() {
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];
        float fixTransX = getFixTrans(transX, viewWidth, contentWidth * currentScale);
        float fixTransY = getFixTrans(transY, viewHeight, contentHeight * currentScale);
        if (fixTransX != 0f || fixTransY != 0f) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    // Dragging is disabled along an axis where the content fits in the view
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0f : delta;
    }

    /**
     * Returns the correction to add to trans so it lies between minTrans and maxTrans: smaller
     * content may sit anywhere inside the view, larger content must cover it. Example: view 100
     * and content 150 give a range of -50 to 0, so trans -70 returns 20 and trans 10 returns -10.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float maxTrans;
        float minTrans;
        if (contentSize <= viewSize) {
            maxTrans = viewSize - contentSize;
            minTrans = 0f;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0f;
        }
        if (trans < minTrans) {
            return -trans + minTrans;
        }
        if (trans > maxTrans) {
            return -trans + maxTrans;
        }
        return 0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture from the parent only when horizontal movement exceeds fifty
                // times the vertical movement since the last event; any horizontal move with no
                // vertical change qualifies.
                if (Math.abs(x - lastX) > Math.abs(y - lastY) * 50) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        lastY = y;
        lastX = x;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Zero sizes are skipped, and the new size is recorded before the fit so an early return
        // for a missing drawable is not retried at the same size.
        if ((prevWidth != viewWidth || prevHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            prevHeight = viewHeight;
            prevWidth = viewWidth;
            if (currentScale == 1f) {
                // Fit the image to the view and center it
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    return;
                }
                int bmWidth = drawable.getIntrinsicWidth();
                int bmHeight = drawable.getIntrinsicHeight();
                // Takes the smaller ratio so the whole drawable fits. Example: view 1000x800 and
                // drawable 500x500 give scale 1.6, content 800x800, a horizontal offset of 100 and
                // no vertical offset.
                float scale = Math.min((float) viewWidth / (float) bmWidth, (float) viewHeight / (float) bmHeight);
                matrix.setScale(scale, scale);
                float redundantYSpace = (float) viewHeight - (float) bmHeight * scale;
                float redundantXSpace = (float) viewWidth - scale * (float) bmWidth;
                redundantYSpace /= 2f;
                redundantXSpace /= 2f;
                matrix.postTranslate(redundantXSpace, redundantYSpace);
                contentWidth = viewWidth - redundantXSpace * 2f;
                contentHeight = viewHeight - redundantYSpace * 2f;
                setImageMatrix(matrix);
            }
            // Runs at any scale, so a zoomed image is re-clamped to the new bounds instead of
            // being refitted.
            fixTrans();
        }
    }

    public void setMaxZoom(float maxZoom) {
        maxScale = maxZoom;
    }

    public void setPhotoChangeListener(PhotoChangeListener listener) {
        photoListener = listener;
    }

    public interface PhotoChangeListener {
        void onZoomChanged(boolean zoomed);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = currentScale;
            // Clamps currentScale and recomputes the factor so the matrix receives exactly the
            // allowed step. Example: at 1.8 with max 2 and factor 1.25, the product 2.25 becomes 2
            // and the factor becomes 2/1.8, about 1.11.
            currentScale *= scaleFactor;
            if (currentScale > maxScale) {
                currentScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scaleFactor = minScale / origScale;
            }
            // While either scaled dimension still fits in the view, zoom around the view center
            // (computed with integer division) rather than the finger focus.
            if (contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            fixTrans();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (photoListener != null) {
                photoListener.onZoomChanged(true);
            }
            mode = ZOOM;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            PhotoChangeListener listener = photoListener;
            if (listener != null) {
                // Reports zoomed whenever the scale ends anywhere other than exactly 1, so a pinch
                // clamped back to 1 reports false.
                listener.onZoomChanged(currentScale != 1f);
            }
        }
    }
}
