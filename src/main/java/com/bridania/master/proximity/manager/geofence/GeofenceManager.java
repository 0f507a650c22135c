package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.PermissionsManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * The geofence side of the proximity framework: each geo Rule becomes a Play services geofence
 * (request id = rule id); entering or leaving one reaches ProximityManager.triggerRule through
 * TransitionReceiver. "Bound" means connected to the location services.
 */
public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks {

    static final String ACTION_GEOFENCE_TRANSITION = "com.bridania.master.proximity.GEOFENCE_TRANSITION";

    private final Context context;
    private final GoogleApiClient apiClient;
    private final PendingIntent transitionIntent;
    private List<Geofence> geofences = new ArrayList<>();

    public GeofenceManager(Context context) {
        this.context = context.getApplicationContext();
        apiClient = new GoogleApiClient.Builder(this.context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        Intent intent = new Intent(this.context, TransitionReceiver.class).setAction(ACTION_GEOFENCE_TRANSITION);
        transitionIntent = PendingIntent.getBroadcast(this.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public boolean hasManagerEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /** Geofences need the location permission. */
    public boolean checkAvailability() {
        return PermissionsManager.isLocationPermissionGranted(context);
    }

    public boolean isBound() {
        return apiClient.isConnected();
    }

    /** Connects; the geofences added so far are registered once connected. */
    public void bind() {
        if (!apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    public void unBind() {
        if (apiClient.isConnected()) {
            LocationServices.GeofencingApi.removeGeofences(apiClient, transitionIntent);
            apiClient.disconnect();
        }
    }

    public synchronized void addRule(Rule rule) {
        geofences.add(new Geofence.Builder()
                .setRequestId(String.valueOf(rule.id))
                .setCircularRegion(rule.latitude, rule.longitude, (float) rule.radius)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build());
    }

    public synchronized void removeAllRules() {
        if (apiClient.isConnected()) {
            LocationServices.GeofencingApi.removeGeofences(apiClient, transitionIntent);
        }
        geofences = new ArrayList<>();
    }

    public synchronized void registerGeofences() {
        if (apiClient.isConnected() && !geofences.isEmpty()
                && PermissionsManager.isLocationPermissionGranted(context)) {
            LocationServices.GeofencingApi.addGeofences(apiClient, new ArrayList<>(geofences), transitionIntent);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        registerGeofences();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Hands each geofence crossing to the proximity manager as its rule's entry or exit.
     */
    public static class TransitionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            ProximityManager manager = ProximityManager.getInstance();
            if (event == null || event.hasError() || manager == null || event.getTriggeringGeofences() == null) {
                return;
            }
            int transition = event.getGeofenceTransition();
            if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
                return;
            }
            for (Geofence geofence : event.getTriggeringGeofences()) {
                manager.triggerRule(geofence.getRequestId(), transition == Geofence.GEOFENCE_TRANSITION_ENTER, 0);
            }
        }
    }
}
