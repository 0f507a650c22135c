/*
 * A Picasso transformation that draws the source through a BitmapShader as a rounded rectangle on
 * a new ARGB_8888 bitmap, inset by the margin, leaving the corners and margin transparent.
 */
package com.bridania.master.view.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {

    /**
     * Used as a divisor of the image height, not as a pixel radius. The corner radius is height /
     * radius with integer division, so a 200-pixel-high image with radius 4 gets 50-pixel corners,
     * and 0 gives square corners.
     */
    private final int radius;
    private final int margin;

    public RoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        int r = 0;

        if (radius != 0) {
            r = (source.getHeight() / radius);
        }
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), r, r, paint);

        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // Both values go into the key, so differently configured instances are cached separately.
        return "Rounded radius: " + radius + " margin: " + margin;
    }
}
