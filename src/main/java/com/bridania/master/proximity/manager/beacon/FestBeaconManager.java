/*
 * Monitors one beacon region per proximity rule through AltBeacon and reports presence changes to
 * a ProximityCallback. The constructor sets the beacon layout and the scan timings from the active
 * preferences, then starts an asynchronous bind. Regions added before the bind completes wait in a
 * list until registerAllRegions starts them. Entering a region starts ranging, and the first
 * matching beacon triggers the rule with its RSSI, after which ranging stops. Leaving a region
 * triggers the rule with false and 0. The BeaconConsumer binding methods delegate to the stored
 * application context.
 */
package com.bridania.master.proximity.manager.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityCallback;
import com.bridania.master.proximity.models.Rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class FestBeaconManager implements BeaconConsumer {

    private static final String TAG = "FestBeaconManager";

    private BeaconManager beaconManager;
    private ProximityCallback proximityCallback;
    private List<Region> regions;
    private Context context;

    public FestBeaconManager(Context context, ProximityCallback prxmtyCb) {
        // The application context is kept here and used by the bindService and unbindService
        // overrides below.
        this.context = context.getApplicationContext();
        this.proximityCallback = prxmtyCb;
        this.regions = new ArrayList<>();

        beaconManager = BeaconManager.getInstanceForApplication(context);
        // Clearing removes any other parsers, so only this layout is used. It matches three
        // identifiers of 16, 2 and 2 bytes, which correspond to the UUID, major and minor that
        // addRule builds regions from.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        // The instance is not stored; AltBeacon's power saver switches the library between the
        // background and foreground scan periods set below.
        new BackgroundPowerSaver(context);

        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();

        // Apply client provided config preferences
        int backgroundScanPeriod = appPreferences.getBackgroundScanPeriod();
        int backgroundBetweenScanPeriod = appPreferences.getBackgroundScanBetweenPeriod();
        int foregroundScanPeriod = appPreferences.getForegroundScanPeriod();
        int foregroundBetweenScanPeriod = appPreferences.getForegroundScanBetweenPeriod();
        int regionExitPeriod = appPreferences.getRegionExitPeriod();

        // Set up beacon manager scan preferences
        beaconManager.setBackgroundScanPeriod(backgroundScanPeriod);
        beaconManager.setBackgroundBetweenScanPeriod(backgroundBetweenScanPeriod);
        beaconManager.setForegroundScanPeriod(foregroundScanPeriod);
        beaconManager.setForegroundBetweenScanPeriod(foregroundBetweenScanPeriod);
        // Region exit period is a static setting and applies process-wide, not only to this
        // manager.
        BeaconManager.setRegionExitPeriod(regionExitPeriod);

        // Region state is not saved across restarts, so monitoring starts again from an
        // undetermined state.
        beaconManager.setRegionStatePersistenceEnabled(false);

        // Binding completes later; the notifiers are installed only in onBeaconServiceConnect.
        beaconManager.bind(this);
    }

    /**
     * Regions are stopped before unbinding because stopRegions does nothing once isBound() is
     * false.
     */
    public void unBind() {
        stopRegions();

        beaconManager.unbind(this);
    }

    public void addRule(Rule rule) {
        // The region's unique id is the rule id as a string, and the callback receives it back.
        // UUID.fromString throws IllegalArgumentException for a malformed rule.uuid.
        Region r = new Region(String.valueOf(rule.id), Identifier.fromUuid(UUID.fromString(rule.uuid)), Identifier.fromInt(rule.major), Identifier.fromInt(rule.minor));
        // AltBeacon regions compare by unique id, so a second rule with the same id is ignored.
        if (regions.contains(r)) {
            return;
        }

        regions.add(r);

        // When not yet bound, the region only waits in the list until registerAllRegions is
        // called.
        if (isBound()) {
            try {
                startMonitoring(r);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBound() {
        // With scheduled scan jobs (AltBeacon's mode on Android 8+) bind binds no service, and the
        // library's isBound stays false although the consumer was connected.
        return beaconManager.isBound(this) || beaconManager.getScheduledScanJobsEnabled();
    }

    /**
     * Any exception, including the library's exception when Bluetooth LE is unavailable, is
     * reported as false.
     */
    public boolean checkAvailability() {
        try {
            return beaconManager.checkAvailability();
        } catch (Exception e) {
            return false;
        }
    }

    public void registerAllRegions() {

        if (!isBound()) {
            return;
        }

        try {
            // A RemoteException ends the loop, so regions after the failing one are not started.
            for (Region region : regions) {
                startMonitoring(region);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startMonitoring(Region region) throws RemoteException {
        beaconManager.startMonitoringBeaconsInRegion(region);
    }

    public void removeAllRules() {
        stopRegions();

        // A new list replaces the old one after stopping, so later addRule calls start from empty.
        regions = new ArrayList<>();
    }

    private void stopRegions() {

        if (!isBound()) {
            return;
        }

        try {
            for (Region region : regions) {
                beaconManager.stopMonitoringBeaconsInRegion(region);
                // Ranging is stopped too, since a region entry may have started it.
                beaconManager.stopRangingBeaconsInRegion(region);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean hasManagerEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    @Override
    public void onBeaconServiceConnect() {

        beaconManager.setMonitorNotifier(new MonitorNotifier() {

            @Override
            public void didEnterRegion(final Region region) {

                try {
                    // Monitoring alone gives no RSSI, so ranging is started to obtain a beacon
                    // reading for the trigger.
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {

                // Exit is reported as not in range with an RSSI of 0.
                proximityCallback.triggerRule(region.getUniqueId(), false, 0);

                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
                //Do Nothing
            }
        });

        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, final Region region) {
                // Only the first beacon that matches the region is reported. Ranging then stops,
                // so each entry produces at most one in-range trigger until the next
                // didEnterRegion.
                if (collection.size() > 0) {
                    for (Beacon beacon : collection) {
                        if (region.matchesBeacon(beacon)) {

                            proximityCallback.triggerRule(region.getUniqueId(), true, beacon.getRssi());

                            try {
                                beaconManager.stopRangingBeaconsInRegion(region);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return context.bindService(intent, serviceConnection, i);
    }

    /**
     * Empty; binding already happens in the constructor.
     */
    public void bind() {
    }
}
