package net.pelvevik.androidcolocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;


import com.bridania.master.StartedApp;
import com.bridania.master.colocator.CoLocatorManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.neovisionaries.ws.client.WebSocketState;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.CoLocatorServer;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.timing.LogTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The CoLocator library connects to the (local) CoLocator server at the address it builds from the package's
 * key, obeys its settings and reports readings.
 */
@RunWith(RobolectricTestRunner.class)
public class CoLocatorTest {

    private Application app;
    private ServiceController<CoLocatorService> controller;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("colocator");
        CoLocatorServer.start();
        StartedApp.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        CoLocatorServer.stop();
    }

    /**
     * Starts the library as BaseActivity does, through CoLocatorManager.init with the package's key; it connects
     * to the server address it builds from the key, or to serverUri when given (its stored server URI).
     */
    private CoLocatorService start(String serverUri) {
        // Robolectric runs no service by itself: the one the library starts and binds is built here
        controller = Robolectric.buildService(CoLocatorService.class, new Intent(app, CoLocatorService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoLocatorService.class), controller.get().onBind(null));
        CoLocatorManager.init(app, PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey());
        if (serverUri != null) {
            app.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE).edit()
                    .putString(LogTag.URI.toString(), serverUri).commit();
        }
        assertEquals(CoLocatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return controller.create().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void settingsReachTheScannersAndReadingsReachTheServer() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult access = new ScanResult();
        access.BSSID = "00:11:22:33:44:55";
        access.SSID = "festival";
        access.level = -60;
        access.frequency = 2437;
        access.timestamp = SystemClock.elapsedRealtime() * 1000;
        shadowOf(wifi).setScanResults(Collections.singletonList(access));

        CoLocatorService service = start(null);
        await(() -> service.connector.connected);
        await(() -> service.connector.deviceId != null);
        assertEquals(service.connector.deviceId.toString(), CoLocatorServer.devices().get(0));

        // the push endpoint that the Fest API gives for the device is sent as its alias
        CoLocatorManager.setDeviceEndpoint("push-token", "device-1");
        await(() -> CoLocatorServer.received().stream().flatMap(m -> m.alias.stream())
                .anyMatch(a -> "snsEndpoint".equals(a.key) && "arn:local:sns:endpoint/GCM/device-1".equals(a.value)));
        assertTrue(PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator());

        // beacon regions: one scan filter a region
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        await(() -> !scanner.getActiveScans().isEmpty());
        assertEquals(2, scanner.getActiveScans().get(0).scanFilters().size());

        // Wi-Fi: scanning was switched on, and the access point it found reaches the server
        await(() -> wifiMessages().stream().anyMatch(m -> "00:11:22:33:44:55".equals(m.bssid)));
        WifiMessage seen = wifiMessages().get(0);
        assertEquals("festival", seen.ssid);
        assertEquals(Integer.valueOf(-60), seen.rssi);

        // geo settings: a GPS request every 1000 ms; its fix reaches the server
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        await(() -> !shadowOf(locations).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        fix.setAccuracy(5f);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        await(() -> !locationMessages().isEmpty());
        LocationMessage location = locationMessages().get(0);
        assertEquals(59.91, location.latitude, 1e-9);
        assertEquals(10.75, location.longitude, 1e-9);
        assertEquals(5.0, location.horizontalAccuracy, 1e-6);
    }

    @Test
    public void aFailedConnectionIsRetriedUntilTheServerAnswers() throws Exception {
        String url = CoLocatorServer.url("localkey");
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
        CoLocatorServer.stop();

        CoLocatorService service = start(url);
        await(() -> service.connector.socket != null && service.connector.socket.getState() == WebSocketState.CLOSED);
        assertFalse(service.connector.connected);

        System.setProperty("colocator.server.port", String.valueOf(port));
        try {
            CoLocatorServer.start();
        } finally {
            System.clearProperty("colocator.server.port");
        }
        // the retry is due after a second
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return service.connector.connected;
        });
        await(() -> service.connector.deviceId != null);
    }

    @Test
    public void aStartRefusedInTheBackgroundStillBindsTheService() throws Exception {
        controller = Robolectric.buildService(CoLocatorService.class, new Intent(app, CoLocatorService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoLocatorService.class), controller.get().onBind(null));
        // Android refuses startService while the app is in the background
        Application background = new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        };
        CoLocatorManager.init(background, PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey());
        controller.create();
        await(() -> !CoLocator.instance().getDeviceId().isEmpty());
    }

    private static List<WifiMessage> wifiMessages() {
        return CoLocatorServer.received().stream().flatMap(m -> m.wifiMessage.stream())
                .collect(java.util.stream.Collectors.toList());
    }

    private static List<LocationMessage> locationMessages() {
        return CoLocatorServer.received().stream().flatMap(m -> m.locationMessage.stream())
                .collect(java.util.stream.Collectors.toList());
    }
}
