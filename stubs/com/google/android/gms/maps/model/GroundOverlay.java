// Stand-in for Google Play services (a host program not available here): an image laid over a box
// of the map, kept by its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private boolean visible;

    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.image = options.image;
        this.bounds = options.bounds;
        this.visible = options.visible;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
