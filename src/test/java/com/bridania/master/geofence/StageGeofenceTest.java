package com.bridania.master.geofence;

import android.Manifest;
import android.app.Application;

import com.bridania.master.SplashAppActivity;
import com.bridania.master.StartedApp;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stage geofences: once the splash has loaded the package, the stored GeoNotifications are set as geofences. */
@RunWith(RobolectricTestRunner.class)
public class StageGeofenceTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void theSplashSetsTheStoredGeoNotificationsAsGeofencesAfterThePackageLoads() throws Exception {
        Application app = StartedApp.loadPackage("onboard");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new GeoNotification(31L, 100, "Doors open", 0, 4102444800L, 1, 0, 2, 0, true, 59.91, 10.75).pushToDB();
        new GeoNotification(32L, 100, "Shown enough", 0, 4102444800L, 1, 0, 1, 1, true, 59.92, 10.76).pushToDB();

        Robolectric.buildActivity(SplashAppActivity.class).setup();
        StartedApp.runPackageService(app);
        GeofenceManager geofences = GeofenceManager.getGeofenceManager();
        StartedApp.await("geofences set", () -> !geofences.getActiveGeoNotifications().isEmpty());
        assertEquals(1, geofences.getActiveGeoNotifications().size());
        assertEquals(31L, geofences.getActiveGeoNotifications().get(0).getId());
    }
}
