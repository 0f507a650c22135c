// Stand-in for Google Play services (a host program not available here): geofencing. Added fences
// are kept process-wide; while any are kept, the locations that Android's LocationManager reports
// are checked against them, and a crossing sends the fence's PendingIntent (read it with
// GeofencingEvent.fromIntent). A fence that a location is already inside when first checked counts
// as entered.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        Boolean inside; // null until a location has been checked

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = geofence.getExpirationDuration() < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.getExpirationDuration();
        }
    }

    private final List<Fence> fences = new ArrayList<>();
    private Context context;
    private LocationListener listener;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        if (listener != null && context != client.getContext()) {
            // the fences so far listen to another application's LocationManager (a new test's app)
            locationManager().removeUpdates(listener);
            listener = null;
        }
        context = client.getContext();
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofences) {
            ids.add(geofence.getRequestId());
        }
        removeWhere(null, ids);
        for (Geofence geofence : geofences) {
            fences.add(new Fence(geofence, pendingIntent));
        }
        if (listener == null && !fences.isEmpty()) {
            startListening();
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        removeWhere(pendingIntent, null);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        removeWhere(null, geofenceRequestIds);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    synchronized Geofence find(String requestId) {
        for (Fence fence : fences) {
            if (fence.geofence.getRequestId().equals(requestId)) {
                return fence.geofence;
            }
        }
        return null;
    }

    private void removeWhere(PendingIntent pendingIntent, List<String> requestIds) {
        Iterator<Fence> iterator = fences.iterator();
        while (iterator.hasNext()) {
            Fence fence = iterator.next();
            if ((pendingIntent != null && pendingIntent.equals(fence.pendingIntent))
                    || (requestIds != null && requestIds.contains(fence.geofence.getRequestId()))) {
                iterator.remove();
            }
        }
        if (fences.isEmpty() && listener != null) {
            locationManager().removeUpdates(listener);
            listener = null;
        }
    }

    private void startListening() {
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                check(location);
            }
        };
        LocationManager locationManager = locationManager();
        for (String provider : locationManager.getAllProviders()) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Sends one intent per PendingIntent and transition, naming the fences that were crossed. */
    private void check(Location location) {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<>();
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            Iterator<Fence> iterator = fences.iterator();
            while (iterator.hasNext()) {
                Fence fence = iterator.next();
                if (now >= fence.expiresAt) {
                    iterator.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.geofence.getLatitude(), fence.geofence.getLongitude(), distance);
                boolean inside = distance[0] <= fence.geofence.getRadius();
                if (inside && !Boolean.TRUE.equals(fence.inside)) {
                    collect(entered, fence, Geofence.GEOFENCE_TRANSITION_ENTER);
                } else if (!inside && Boolean.TRUE.equals(fence.inside)) {
                    collect(exited, fence, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
                fence.inside = inside;
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private static void collect(Map<PendingIntent, ArrayList<String>> into, Fence fence, int transition) {
        if ((fence.geofence.getTransitionTypes() & transition) == 0) {
            return;
        }
        if (!into.containsKey(fence.pendingIntent)) {
            into.put(fence.pendingIntent, new ArrayList<String>());
        }
        into.get(fence.pendingIntent).add(fence.geofence.getRequestId());
    }

    private void send(Map<PendingIntent, ArrayList<String>> crossed, int transition, Location location) {
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : crossed.entrySet()) {
            Intent fillIn = GeofencingEvent.toIntent(transition, entry.getValue(), location);
            try {
                entry.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                synchronized (this) {
                    removeWhere(entry.getKey(), null);
                }
            }
        }
    }
}
