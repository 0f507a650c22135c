// Stand-in for Google Play services (a host program not available here): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom; // null keeps the zoom

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from, float minZoom, float maxZoom) {
        float z = zoom != null ? Math.max(minZoom, Math.min(maxZoom, zoom)) : from.zoom;
        return new CameraPosition(target, z);
    }
}
