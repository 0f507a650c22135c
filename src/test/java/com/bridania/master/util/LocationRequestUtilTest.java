package com.bridania.master.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationRequestUtilTest {

    @Test
    public void connectedClientGivesLastLocationFromLocationManager() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ContextHelper.setApplicationContext(app);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        final Location[] seen = new Location[1];
        LocationRequestUtil.requestLocationClient(new LocationRequestUtil.LocationRequestCallback() {
            @Override
            public void onConnected(Bundle bundle, GoogleApiClient googleClient) {
                seen[0] = LocationServices.FusedLocationApi.getLastLocation(googleClient);
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }

            @Override
            public void onDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(seen[0]);
        assertEquals(59.91, seen[0].getLatitude(), 1e-9);
        assertEquals(10.75, seen[0].getLongitude(), 1e-9);
        // disconnectWhenDone defaults to true
        assertFalse(LocationRequestUtil.getLocationClient().isConnected());
    }
}
