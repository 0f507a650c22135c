/*
 * Keeps the process-wide set of geofences registered with location services, built from stored
 * GeoNotifications. init must run once with a Context before getGeofenceManager is used.
 * updateGeoFences then works on a background task: it optionally starts removal of every fence
 * tied to the adder's PendingIntent and reloads the notifications. It hands the valid ones that
 * are not yet active to the adder once removal finishes. Later calls consult the in-memory active
 * list to skip duplicates, and both the background task and removeGeoNotifications change it.
 */
package com.bridania.master.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofenceManager {

    /**
     * Set once by init; later init calls are ignored, so the first Context passed is the one kept.
     */
    private static GeofenceManager instance;

    private Context context;
    /**
     * Read from preferences only when the instance is built; a later change to the preference is
     * not seen by this instance.
     */
    private boolean testDataLoaded;
    private List<GeoNotification> activeGeoNotifications;
    private GeofenceRemover remover;
    private GeofenceAdder adder;

    public static GeofenceManager getGeofenceManager() {
        if (null == instance) {
            throw new IllegalStateException("You must call GeofenceManager.init() before accessing getGeofenceManager()");
        }

        return instance;
    }

    public static void init(Context context) {
        if (null == instance) {
            instance = new GeofenceManager(context);
        }
    }

    private GeofenceManager(Context ctx) {
        this.context = ctx;
        testDataLoaded = PreferencesFactory.getActiveAppPreferences().inGeofenceTestMode();
        activeGeoNotifications = new ArrayList<>();
        remover = new GeofenceRemover(this.context);
        adder = new GeofenceAdder(this.context);
    }

    public boolean hasTestDataLoaded() {
        return testDataLoaded;
    }

    public List<GeoNotification> getActiveGeoNotifications() {
        // Refreshes each entry from the database first, so callers see current counts and dates;
        // the returned list is the live internal one, not a copy made here.
        for (GeoNotification geoNotification : activeGeoNotifications) {
            geoNotification.updateModel();
        }
        return activeGeoNotifications;
    }

    public void updateGeoFences(final String ignoreGeofenceId, final boolean removeExisting) {
        AsyncTask<Void, Void, Void> fenceTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(Void... params) {
                if (removeExisting) {
                    GeofenceRemover geofenceRemover = remover;
                    PendingIntent pendingIntent = adder.getRequestPendingIntent();
                    // Removal and addition each accept one request at a time; a request made while
                    // one is still marked in progress throws on the background thread.
                    if (geofenceRemover.inProgress) {
                        throw new UnsupportedOperationException();
                    }
                    // Removal by PendingIntent covers every fence registered with that intent, so
                    // the active list is cleared to match and all valid notifications are re-added
                    // below.
                    geofenceRemover.removeType = GeofenceUtils.REMOVE_TYPE.INTENT;
                    geofenceRemover.pendingIntent = pendingIntent;
                    geofenceRemover.inProgress = true;
                    geofenceRemover.getApiClient().connect();
                    activeGeoNotifications = new ArrayList<>();
                }

                if (testDataLoaded) {
                    // In test mode the test notifications are upserted before the read, so they
                    // appear in the list loaded next.
                    pushTestGeoNotifications();
                }

                List<GeoNotification> geoNotifications = GeoNotification.LOADER.getAllGeoNotification();
                List<Geofence> geofencesToAdd = new ArrayList<>(geoNotifications != null ? geoNotifications.size() : 0);

                for (GeoNotification geoNotification : geoNotifications) {
                    // contains uses GeoNotification.equals, i.e. the id, so an already active
                    // notification is not registered twice even if its fields changed.
                    boolean shouldLoad = !activeGeoNotifications.contains(geoNotification);
                    // The ignore id is compared as a string against the decimal id, e.g. "42"
                    // skips the notification whose mId is 42.
                    boolean shouldIgnore = ignoreGeofenceId != null && String.valueOf(geoNotification.mId).equals(ignoreGeofenceId);
                    boolean isValid = geoNotification.isValid();

                    if (shouldLoad && !shouldIgnore && isValid) {
                        activeGeoNotifications.add(geoNotification);
                        geofencesToAdd.add(geoNotification.toGeofence());
                    }

                }

                // When nothing qualifies the adder is left untouched, so no empty add request is
                // made.
                if (geofencesToAdd.size() > 0) {
                    GeofenceAdder geofenceAdder = adder;
                    if (geofenceAdder.inProgress) {
                        throw new UnsupportedOperationException();
                    }
                    // The cast holds because geofencesToAdd was created as an ArrayList above.
                    geofenceAdder.currentGeofences = (ArrayList<Geofence>) geofencesToAdd;
                    geofenceAdder.inProgress = true;
                    // Added once a removal in progress is done, as a removal by the shared intent
                    // would otherwise take these fences away too.
                    remover.runAfterRemoval(geofenceAdder.getApiClient()::connect);
                }

                return null;
            }

        };
        Utils.executeSafely(fenceTask, new Void[0]);
    }

    public void removeGeoNotification(String id) {
        List<String> geoList = new ArrayList<>(1);
        geoList.add(id);
        removeGeoNotifications(geoList);
    }

    public void removeGeoNotifications(List<String> ids) {
        // Active notifications are matched by their id as a string
        Iterator<GeoNotification> iterator = activeGeoNotifications.iterator();
        while (iterator.hasNext()) {
            if (ids.contains(String.valueOf(iterator.next().mId))) {
                iterator.remove();
            }
        }
    }

    public boolean hasGeofences() {
        // Test mode reports fences without querying the database.
        if (testDataLoaded){
            return true;
        }

        List<GeoNotification> geoNotifications = GeoNotification.LOADER.getAllGeoNotification();
        // getAllGeoNotification may create the table on this call, in which case the result is
        // false.
        return (geoNotifications != null && geoNotifications.size() > 0) ? true : false;
    }

    public boolean locationAvailable() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked separately and a failing check counts as disabled, so a failure
        // on one provider does not hide the other.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;
    }

    static void pushTestGeoNotifications() {
        // pushToDB upserts by id, so running this on every update keeps a single row per test
        // notification.
        List<GeoNotification> fakeGeoData = GeofenceTestData.getTestGeoNotifications();
        for (GeoNotification geoNotification : fakeGeoData) {
            geoNotification.pushToDB();
        }
    }
}
