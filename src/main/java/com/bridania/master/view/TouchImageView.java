package com.bridania.master.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that can be pinch-zoomed (up to four times) and panned when zoom is enabled. Until
 * the user zooms it shows the image with its own scale type.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private boolean zoomEnabled;
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private final Matrix matrix = new Matrix();
    private ScaleType baseScaleType = ScaleType.FIT_CENTER;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                startMatrixMode();
                matrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = target;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            baseScaleType = scaleType;
        }
        super.setScaleType(scaleType);
    }

    /**
     * Scrolls a zoomed image so that the point at these fractions (0 to 1) of its width and height
     * is at the centre of the view, as far as the image reaches. Unzoomed, nothing moves.
     */
    public void setScrollPosition(float focusX, float focusY) {
        Drawable drawable = getDrawable();
        if (zoom <= 1f || drawable == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float x = clamp(getWidth() / 2f - focusX * imageWidth, getWidth() - imageWidth);
        float y = clamp(getHeight() / 2f - focusY * imageHeight, getHeight() - imageHeight);
        matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        setImageMatrix(matrix);
    }

    private static float clamp(float translation, float min) {
        return min >= 0 ? min / 2f : Math.max(min, Math.min(0f, translation));
    }

    private void startMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        if (zoom <= 1f && getScaleType() == ScaleType.MATRIX) {
            zoom = 1f;
            super.setScaleType(baseScaleType);
        }
        return true;
    }
}
