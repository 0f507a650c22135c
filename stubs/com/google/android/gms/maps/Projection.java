// Stand-in for Google Play services (a host program not available here): which part of the map the
// view shows, worked out from the camera and the view's size on the Web Mercator plane (256 dp wide
// at zoom 0), as the real map does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double worldDp = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * worldDp;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldDp;
        LatLng southwest = toLatLng(x - widthDp / 2, y + heightDp / 2, worldDp);
        LatLng northeast = toLatLng(x + widthDp / 2, y - heightDp / 2, worldDp);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** The point under (xDp, yDp), measured from the view's top left corner. */
    LatLng pointAt(float xDp, float yDp) {
        double worldDp = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * worldDp;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldDp;
        return toLatLng(x - widthDp / 2 + xDp, y - heightDp / 2 + yDp, worldDp);
    }

    private static LatLng toLatLng(double x, double y, double worldDp) {
        double longitude = x / worldDp * 360 - 180;
        double n = Math.PI - 2 * Math.PI * Math.max(0, Math.min(worldDp, y)) / worldDp;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), longitude);
    }
}
