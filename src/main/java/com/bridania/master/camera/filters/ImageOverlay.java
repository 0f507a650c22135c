/*
 * Reads an image-based overlay from an ImageOverlays row. It adds an opacity, an image URL and a
 * use-source flag to the order and blend mode that Overlay reads.
 */
package com.bridania.master.camera.filters;

import android.database.Cursor;

public class ImageOverlay extends Overlay {
    private static final String TAG = "ImageOverlay";

    private final int opacity;

    final String imageUrl;

    @SuppressWarnings("FieldCanBeLocal")
    private final boolean useSource;

    protected ImageOverlay(Cursor cursor) {
        super(cursor);

        // Column A is multiplied by 255 and truncated toward zero: 1.0 gives 255, and 0.5 gives
        // 127.
        opacity = (int)(cursor.getDouble(cursor.getColumnIndexOrThrow("A")) * 255);

        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImageOverlayUrl"));

        useSource = cursor.getInt(cursor.getColumnIndexOrThrow("IsUseSource")) == 1;
    }

    @Override
    public String toString() {
        return "{Image " + opacity + ", " + mBlendModeId + ", " + imageUrl + "}";
    }
}
