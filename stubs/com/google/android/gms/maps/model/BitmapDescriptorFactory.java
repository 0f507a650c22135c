// Stand-in for Google Play services (a host program not available here): makes marker and overlay
// images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Copies the bitmap, so the caller may recycle it. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false), null);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(null, absolutePath);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, null);
    }
}
