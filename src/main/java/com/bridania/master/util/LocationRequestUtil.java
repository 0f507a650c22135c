/*
 * Builds a Play services client with the location API, connects it asynchronously, and forwards
 * connection events to the caller's callback. By default, the client disconnects itself once the
 * connected or failed callback returns. The most recently built client is kept in a static field
 * for getLocationClient and disconnectClient, and each new request replaces it.
 */
package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationRequestUtil {

    private static GoogleApiClient locationClient;

    public static void requestLocationClient(final LocationRequestCallback callback) {
        requestLocationClient(callback, true);
    }

    public static void requestLocationClient(final LocationRequestCallback callback, final boolean disconnectWhenDone) {

        // A one-element array lets the anonymous callbacks refer to the client, which only exists
        // after build() returns and so cannot be an effectively final local at that point.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        client[0] = new GoogleApiClient.Builder(ContextHelper.getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(final Bundle bundle) {
                        callback.onConnected(bundle, client[0]);

                        // The disconnect runs right after the callback returns. With
                        // disconnectWhenDone true, the callback must finish its work with the
                        // client synchronously; pass false to keep the client connected.
                        if (disconnectWhenDone && client[0].isConnected()) {
                            client[0].disconnect();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(final int i) {
                        callback.onDisconnected();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(final ConnectionResult connectionResult) {
                        callback.onConnectionFailed(connectionResult);

                        if (disconnectWhenDone && client[0].isConnected()) {
                            client[0].disconnect();
                        }
                    }
                })
                .build();
        locationClient = client[0];
        locationClient.connect();
    }

    public static GoogleApiClient getLocationClient() {
        return locationClient;
    }

    /**
     * Acts only on the last client created, so requestLocationClient must have run first;
     * otherwise the static field is null.
     */
    public static void disconnectClient() {
        if (locationClient.isConnected()) {
            locationClient.disconnect();
        }
    }

    public interface LocationRequestCallback {
        void onConnected(final Bundle bundle, final GoogleApiClient googleClient);

        void onConnectionFailed(final ConnectionResult connectionResult);

        void onDisconnected();

    }
}
