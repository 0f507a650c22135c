package com.bridania.master.geofence;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The requests GeofenceManager.updateGeoFences hands to the adder and the remover.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceAdderTest {

    @Test
    public void addedFencesFireTheSharedIntentUntilTheRemoverTakesThemAway() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        GeofenceAdder adder = new GeofenceAdder(app);
        adder.currentGeofences = new ArrayList<>();
        adder.currentGeofences.add(new Geofence.Builder().setRequestId("5").setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(59.9127, 10.7461, 100).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
        adder.inProgress = true;
        adder.getApiClient().connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adder.inProgress);

        shadowOf(locationManager).simulateLocation(location(59.9130, 10.7461)); // 33 m from the stage
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(GeofenceAdder.ACTION_GEOFENCE_TRANSITION, sent.get(0).getAction());
        GeofencingEvent event = GeofencingEvent.fromIntent(sent.get(0));
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
        assertEquals("5", event.getTriggeringGeofences().get(0).getRequestId());

        GeofenceRemover remover = new GeofenceRemover(app);
        remover.removeType = GeofenceUtils.REMOVE_TYPE.INTENT;
        remover.pendingIntent = adder.getRequestPendingIntent();
        remover.getApiClient().connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(remover.inProgress);

        shadowOf(locationManager).simulateLocation(location(59.9500, 10.7461));
        shadowOf(locationManager).simulateLocation(location(59.9130, 10.7461));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
