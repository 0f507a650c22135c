/*
 * Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which no package registry
 * serves. Only the members the app calls: a crop screen that shows the image with a crop window the
 * user moves, crops the Bitmap to it and returns the saved image's Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop window over it, kept in bitmap pixels. Dragging
 * moves the window; a fixed aspect ratio makes it the largest centred square, else it starts as the
 * whole image.
 */
public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF imageBounds = new RectF();
    private final Rect cropWindow = new Rect();

    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    private float cornerOffset;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStrokeWidth(3 * density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(2 * density);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(density);
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
    }

    /** Reads the CropImage.ActivityBuilder options; thicknesses are in dp. */
    void setOptions(Bundle options) {
        float density = getResources().getDisplayMetrics().density;
        if (options.containsKey(CropImage.OPTION_GUIDELINES)) {
            guidelines = Guidelines.valueOf(options.getString(CropImage.OPTION_GUIDELINES));
        }
        fixAspectRatio = options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO);
        cornerOffset = options.getFloat(CropImage.OPTION_BORDER_CORNER_OFFSET, 5) * density;
        cornerPaint.setStrokeWidth(options.getFloat(CropImage.OPTION_BORDER_CORNER_THICKNESS, 2) * density);
        borderPaint.setStrokeWidth(options.getFloat(CropImage.OPTION_BORDER_LINE_THICKNESS, 3) * density);
        guidelinePaint.setStrokeWidth(options.getFloat(CropImage.OPTION_GUIDELINES_THICKNESS, 1) * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixAspectRatio) {
            int side = Math.min(width, height);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            cropWindow.set(left, top, left + side, top + side);
        } else {
            cropWindow.set(0, 0, width, height);
        }
        invalidate();
    }

    /** The part of the bitmap inside the crop window. */
    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, cropWindow.left, cropWindow.top,
                cropWindow.width(), cropWindow.height());
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        imageBounds.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, imageBounds, null);

        RectF window = new RectF(left + cropWindow.left * scale, top + cropWindow.top * scale,
                left + cropWindow.right * scale, top + cropWindow.bottom * scale);
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, window.top, shadePaint);
        canvas.drawRect(imageBounds.left, window.bottom, imageBounds.right, imageBounds.bottom, shadePaint);
        canvas.drawRect(imageBounds.left, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, imageBounds.right, window.bottom, shadePaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, y, window.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(window, borderPaint);

        float length = Math.min(window.width(), window.height()) / 6;
        float out = cornerOffset;
        canvas.drawLine(window.left - out, window.top - out, window.left + length, window.top - out, cornerPaint);
        canvas.drawLine(window.left - out, window.top - out, window.left - out, window.top + length, cornerPaint);
        canvas.drawLine(window.right + out, window.top - out, window.right - length, window.top - out, cornerPaint);
        canvas.drawLine(window.right + out, window.top - out, window.right + out, window.top + length, cornerPaint);
        canvas.drawLine(window.left - out, window.bottom + out, window.left + length, window.bottom + out, cornerPaint);
        canvas.drawLine(window.left - out, window.bottom + out, window.left - out, window.bottom - length, cornerPaint);
        canvas.drawLine(window.right + out, window.bottom + out, window.right - length, window.bottom + out, cornerPaint);
        canvas.drawLine(window.right + out, window.bottom + out, window.right + out, window.bottom - length, cornerPaint);
    }

    /** Dragging moves the crop window within the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float scale = scale();
                int dx = Math.round((event.getX() - lastX) / scale);
                int dy = Math.round((event.getY() - lastY) / scale);
                dx = Math.max(-cropWindow.left, Math.min(dx, bitmap.getWidth() - cropWindow.right));
                dy = Math.max(-cropWindow.top, Math.min(dy, bitmap.getHeight() - cropWindow.bottom));
                cropWindow.offset(dx, dy);
                break;
            default:
                touching = false;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
