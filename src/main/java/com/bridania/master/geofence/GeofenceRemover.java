package com.bridania.master.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Removes fences from location services once its client connects: all fences of a PendingIntent
 * (REMOVE_TYPE.INTENT) or the fences with the given ids (REMOVE_TYPE.LIST).
 */
class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final Context context;
    private GoogleApiClient apiClient;

    // Set by GeofenceManager before it connects the client
    GeofenceUtils.REMOVE_TYPE removeType;
    PendingIntent pendingIntent;
    List<String> geofenceIds;
    boolean inProgress;
    // Run once the removal in progress is done
    private Runnable afterRemoval;

    GeofenceRemover(Context context) {
        this.context = context;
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
        ResultCallback<Status> done = new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                finish();
            }
        };
        if (removeType == GeofenceUtils.REMOVE_TYPE.INTENT) {
            LocationServices.GeofencingApi.removeGeofences(apiClient, pendingIntent).setResultCallback(done);
        } else {
            LocationServices.GeofencingApi.removeGeofences(apiClient, geofenceIds).setResultCallback(done);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        finish();
    }

    synchronized void runAfterRemoval(Runnable next) {
        if (inProgress) {
            afterRemoval = next;
        } else {
            next.run();
        }
    }

    private synchronized void finish() {
        inProgress = false;
        apiClient.disconnect();
        if (afterRemoval != null) {
            Runnable next = afterRemoval;
            afterRemoval = null;
            next.run();
        }
    }
}
