package com.bridania.master.proximity;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.push.PushTagSelectionActivity;
import com.bridania.master.social.news.NewsDetailActivity;

import localserver.LocalServer;
import localserver.PresenceServer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beacon and geofence rules from the presence server fire their reactions, log them and check the device. */
@RunWith(RobolectricTestRunner.class)
public class ProximityTest {

    private static final String GATE_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private Application app;

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** The started app with location granted and Bluetooth LE, the presence server serving its rules. */
    private void startApp() throws Exception {
        app = StartedApp.loadPackage("onboard");
        PresenceServer.setConfigurationFile(StartedApp.resource("/packages/onboard/presence.json"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** The started app with on-site notifications on, its rules fetched by ProximityManager.init. */
    private void startProximity() throws Exception {
        startApp();
        PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);
        ProximityManager.init(app);
        awaitRules();
    }

    private static void awaitRules() throws InterruptedException {
        StartedApp.await("rules stored and the gate beacon monitored",
                () -> Rule.retrieveAll().size() == 2 && gateRegion() != null);
    }

    private static Region gateRegion() {
        for (Region region : BeaconManager.getInstanceForApplication(org.robolectric.RuntimeEnvironment.getApplication()).getMonitoredRegions()) {
            if (region.getUniqueId().equals("1") && region.getId1().toString().equals(GATE_UUID)) {
                return region;
            }
        }
        return null;
    }

    /** Reports the gate beacon as AltBeacon's scanner does: region entered, then the ranged beacon. */
    private void seeGateBeacon() {
        BeaconManager library = BeaconManager.getInstanceForApplication(app);
        Region region = gateRegion();
        for (MonitorNotifier notifier : library.getMonitoringNotifiers()) {
            notifier.didEnterRegion(region);
        }
        Beacon beacon = new Beacon.Builder().setId1(GATE_UUID).setId2("1").setId3("2").setRssi(-60).build();
        for (RangeNotifier notifier : library.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int newsRows(String title) {
        Cursor c = DatabaseFactory.getAppDatabase(StartedApp.APP_ID).rawQuery(
                "SELECT COUNT(*) FROM News WHERE NewsTitle = ?", new String[] {title});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    @Test
    public void beaconSightingFiresItsReactionOnceAndLogsIt() throws Exception {
        startProximity();
        seeGateBeacon();
        StartedApp.await("sighting logged", () -> PresenceServer.logs().size() == 1);
        seeGateBeacon();
        StartedApp.await("second sighting logged", () -> PresenceServer.logs().size() == 2);

        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Welcome to the gate", shadowOf(notification).getContentText().toString());
        assertEquals(1, newsRows("Welcome to the gate"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        NewsDetailActivity opened = Robolectric.buildActivity(NewsDetailActivity.class, tap).setup().get();
        assertEquals("Welcome to the gate", ((TextView) opened.findViewById(R.id.news_detail_title)).getText().toString());

        JSONObject first = PresenceServer.logs().get(0);
        assertEquals(1, first.getJSONArray("rules").getJSONObject(0).getLong("id"));
        assertEquals(100, first.getJSONArray("reactions").getJSONObject(0).getLong("id"));
        assertEquals(0, PresenceServer.logs().get(1).getJSONArray("reactions").length());
        StartedApp.await("recorded rules", () -> RecordedRuleObjectDao.getAll().size() == 2);
        assertEquals(RecordedRuleObject.Type.beacon, RecordedRuleObjectDao.getAll().get(0).getType());
    }

    @Test
    public void locationInsideTheGeofenceFiresItsReaction() throws Exception {
        startProximity();
        Location stage = new Location(LocationManager.GPS_PROVIDER);
        stage.setLatitude(59.9101);
        stage.setLongitude(10.7501);
        stage.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        StartedApp.await("stage geofence registered", () -> {
            shadowOf(locationManager).simulateLocation(stage);
            return shadowOf(notifications()).size() > 0;
        });

        assertEquals("Main stage starts soon",
                shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());
        assertEquals(1, newsRows("Main stage starts soon"));
        StartedApp.await("geofence logged", () -> PresenceServer.logs().size() == 1);
        assertEquals(2, PresenceServer.logs().get(0).getJSONArray("rules").getJSONObject(0).getLong("id"));
    }

    @Test
    public void aLogThatFailedToPostIsResentLater() throws Exception {
        startProximity();
        LocalServer.stop();
        seeGateBeacon();
        File files = app.getFilesDir();
        StartedApp.await("failed log kept", () -> files.list().length > 0
                && files.list((dir, name) -> name.startsWith("failed_presence_logs")).length == 1);

        LocalServer.start();
        Robolectric.buildActivity(PushTagSelectionActivity.class).setup();
        StartedApp.await("failed log resent", () -> PresenceServer.logs().size() == 1);
        assertEquals(1, PresenceServer.logs().get(0).getJSONArray("rules").getJSONObject(0).getLong("id"));
        StartedApp.await("sent log removed",
                () -> files.list((dir, name) -> name.startsWith("failed_presence_logs")).length == 0);
    }

    @Test
    public void onSiteTurnedOnInPushSettingsAfterTheBluetoothDialogSetsTheRulesGoing() throws Exception {
        startApp();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Intent intent = new Intent(app, PushTagSelectionActivity.class).putExtra(PushTagSelectionActivity.EXTRA_USE_ONSITE, true);
        PushTagSelectionActivity screen = Robolectric.buildActivity(PushTagSelectionActivity.class, intent).setup().get();
        screen.findViewById(R.id.push_tag_on_site_status_btn).performClick();
        screen.findViewById(R.id.push_tag_save_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitRules();
    }

    @Test
    public void aConfigurationCutShortStoresNoETag() throws Exception {
        startApp();
        byte[] whole = Files.readAllBytes(StartedApp.resource("/packages/onboard/presence.json").toPath());
        File cut = new File(app.getCacheDir(), "presence.json");
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
        PresenceServer.setConfigurationFile(cut);
        final boolean[] failed = {false};
        ProximityClient.getProximity(app, new ProximityClient.ProximityResponseCallback() {
            public void onSuccess(JSONObject response) {
            }

            public void onFailure(int statusCode, String responseString, JSONObject errorResponse) {
                failed[0] = true;
            }
        });
        StartedApp.await("fetch failed", () -> failed[0]);
        assertEquals("", PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());
    }

    @Test
    public void healthCheckPromptsWhileBluetoothOrLocationIsOff() throws Exception {
        app = StartedApp.loadPackage("onboard");
        PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PushTagSelectionActivity screen = Robolectric.buildActivity(PushTagSelectionActivity.class).setup().get();
        HealthCheckFragment check = (HealthCheckFragment) screen.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        View turnOn = check.getView().findViewById(R.id.enable_bluetooth_btn);
        assertTrue(turnOn.isShown() && turnOn.getHeight() > 0);
        turnOn.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        screen = Robolectric.buildActivity(PushTagSelectionActivity.class).setup().get();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG));

        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen = Robolectric.buildActivity(PushTagSelectionActivity.class).setup().get();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG));
    }
}
