// Stand-in for Google Play services (a host program not available here): fused location updates. A
// request is handed to Android's LocationManager; each fix it reports is sent through the request's
// PendingIntent as a LocationResult.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    // Held process-wide, as the service holds them: a PendingIntent made again finds its request.
    private static final Map<PendingIntent, LocationListener> REQUESTS = new HashMap<>();

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent callbackIntent) {
        removeLocationUpdates(callbackIntent);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                LocationResult.create(Collections.singletonList(location)).putInto(fillIn);
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(callbackIntent);
                }
            }
        };
        try {
            locationManager().requestLocationUpdates(request.provider(), request.getInterval(),
                    request.getSmallestDisplacement(), listener, Looper.getMainLooper());
        } catch (IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        synchronized (REQUESTS) {
            REQUESTS.put(callbackIntent, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        LocationListener listener;
        synchronized (REQUESTS) {
            listener = REQUESTS.remove(callbackIntent);
        }
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
