// Stand-in for Google Play services (a host program not available here): the fixes that a fused
// location request delivers as an extra of its PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationResult {
    static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(new ArrayList<>(locations));
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_LOCATIONS);
    }

    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return locations == null ? null : new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }

    void putInto(Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, new ArrayList<>(locations));
    }
}
