/*
 * A Picasso transformation that shrinks the image to a tenth of its size, blurs it with
 * RenderScript's intrinsic blur, and returns the small blurred bitmap in place of the source.
 */
package com.bridania.master.view.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class BlurTransformation implements Transformation {

    /**
     * Held weakly, so a pending transformation does not keep the Context reachable on its own.
     */
    private WeakReference<Context> context;

    public BlurTransformation(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        RenderScript rs = RenderScript.create(context.get());

        // A 1000x800 source becomes a 100x80 bitmap, so the blur runs over one hundredth of the
        // pixels.
        float scaleFactor = 0.1f;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleFactor), Math.round(bitmap.getHeight() * scaleFactor), false);

        if (scaled == null) {
            rs.destroy();
            return null;
        }

        final Allocation input = Allocation.createFromBitmap(rs, scaled, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);

        // The blurred pixels are written back into the scaled bitmap, which is the one returned.
        output.copyTo(scaled);

        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        // Picasso expects the source to be recycled when a transformation returns a different
        // bitmap.
        bitmap.recycle();

        return scaled;
    }

    @Override
    public String key() {
        // A fixed key gives every instance the same cache key suffix.
        return "Blurred Image";
    }
}
