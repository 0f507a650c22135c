package com.bridania.master.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Registers GeofenceManager's fences with location services once its client connects. Every fence
 * shares one PendingIntent, a broadcast of ACTION_GEOFENCE_TRANSITION to this app whose transition
 * rides on the fill-in extras (so it is mutable).
 */
class GeofenceAdder implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String ACTION_GEOFENCE_TRANSITION = "com.bridania.master.geofence.ACTION_GEOFENCE_TRANSITION";

    private final Context context;
    private GoogleApiClient apiClient;
    private PendingIntent requestPendingIntent;

    // Set by GeofenceManager before it connects the client
    ArrayList<Geofence> currentGeofences;
    boolean inProgress;

    GeofenceAdder(Context context) {
        this.context = context;
    }

    PendingIntent getRequestPendingIntent() {
        if (requestPendingIntent == null) {
            Intent intent = new Intent(ACTION_GEOFENCE_TRANSITION).setPackage(context.getPackageName());
            requestPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return requestPendingIntent;
    }

    GoogleApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return apiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.GeofencingApi.addGeofences(apiClient, currentGeofences, getRequestPendingIntent())
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        finish();
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        finish();
    }

    // Disconnects so that the next request's connect() reports onConnected again
    private void finish() {
        inProgress = false;
        apiClient.disconnect();
    }
}
