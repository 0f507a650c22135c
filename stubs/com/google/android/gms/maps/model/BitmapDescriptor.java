// Stand-in for Google Play services (a host program not available here): an image for a marker or
// overlay.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String path;

    BitmapDescriptor(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    /** Null for the default marker and for an image given by path. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The file of an image given by path, else null. */
    public String getPath() {
        return path;
    }
}
