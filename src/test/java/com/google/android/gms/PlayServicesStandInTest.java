package com.google.android.gms;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.kml.KmlLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map and geofencing jobs through the Play services stand-in, until the project's callers
 * (map/pro, geofence) compile.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesStandInTest {

    @Test
    public void markersAndKmlPlacemarksAddedToMapReadBack() throws Exception {
        GoogleMap map = new GoogleMap();
        Marker stage = map.addMarker(new MarkerOptions().position(new LatLng(51.0, -0.1)).title("Main stage").visible(false));
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><Point><coordinates>-0.2,51.5,0</coordinates></Point><name>Gate A</name></Placemark>"
                + "<Placemark><name>Path</name><LineString><coordinates>-0.2,51.5 -0.3,51.6</coordinates></LineString></Placemark>"
                + "</Document></kml>";
        new KmlLayer(map, new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8)),
                RuntimeEnvironment.getApplication()).addLayerToMap();

        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Main stage", markers.get(0).getTitle());
        assertEquals("Gate A", markers.get(1).getTitle());
        assertEquals(new LatLng(51.5, -0.2), markers.get(1).getPosition());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());

        stage.remove();
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void geofenceFiresWhenReportedLocationIsInside() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(LocationServices.API).build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isConnected());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 0, new Intent("test.GEOFENCE"), PendingIntent.FLAG_MUTABLE);
        Geofence stageFence = new Geofence.Builder().setRequestId("17").setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(51.0, -0.1, 200).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        LocationServices.GeofencingApi.addGeofences(client, Collections.singletonList(stageFence), pendingIntent);

        shadowOf(locationManager).simulateLocation(location(51.3, -0.1)); // 33 km away
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        shadowOf(locationManager).simulateLocation(location(51.0005, -0.1)); // 56 m from the centre
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        GeofencingEvent event = GeofencingEvent.fromIntent(sent.get(0));
        assertNotNull(event);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
        assertEquals("17", event.getTriggeringGeofences().get(0).getRequestId());

        LocationServices.GeofencingApi.removeGeofences(client, pendingIntent);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
