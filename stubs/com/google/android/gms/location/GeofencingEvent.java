// Stand-in for Google Play services (a host program not available here): reads the geofence
// transition that GeofencingApi sent through a fence's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_REQUEST_IDS";
    private static final String EXTRA_LOCATION = "com.google.android.gms.location.EXTRA_TRIGGERING_LOCATION";

    private final int transition;
    private final List<String> requestIds;
    private final Location location;

    private GeofencingEvent(int transition, List<String> requestIds, Location location) {
        this.transition = transition;
        this.requestIds = requestIds;
        this.location = location;
    }

    static Intent toIntent(int transition, ArrayList<String> requestIds, Location location) {
        return new Intent().putExtra(EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(EXTRA_REQUEST_IDS, requestIds)
                .putExtra(EXTRA_LOCATION, location);
    }

    /** Null when the intent carries no geofence transition. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        List<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                ids != null ? ids : new ArrayList<String>(), (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public boolean hasError() {
        return false;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /** The crossed fences; one removed since is given by its request id alone. */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (String id : requestIds) {
            Geofence geofence = LocationServices.GeofencingApi.find(id);
            geofences.add(geofence != null ? geofence : new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
