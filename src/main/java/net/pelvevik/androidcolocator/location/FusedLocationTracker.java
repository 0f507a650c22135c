package net.pelvevik.androidcolocator.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.services.HandlerService;
import net.pelvevik.androidcolocator.timing.Actions;
import net.pelvevik.androidcolocator.timing.ControlMessage;
import net.pelvevik.androidcolocator.timing.DataMessageType;
import net.pelvevik.androidcolocator.timing.DebugLog;
import net.pelvevik.androidcolocator.timing.LogTag;
import net.pelvevik.androidcolocator.timing.TimeSource;

/**
 * Receives geo settings and stop commands through its own handler, and turns fused location fixes
 * into location messages for the message hub. Every callback runs on the thread that built the
 * handler.
 */
public final class FusedLocationTracker implements Handler.Callback, HandlerService {

    private final Handler handler = new Handler(this);
    private final Context context;
    private final ServerConnector messageHub;
    private final FusedLocationProviderClient locationClient;

    private AndroidGeoSettings geoSettings;
    private PendingIntent pendingIntent;
    private LocationReceiver receiver;

    public FusedLocationTracker(Context context, ServerConnector messageHub) {

        this.context = context;
        this.messageHub = messageHub;
        this.messageHub.addListener(this);

        locationClient = new FusedLocationProviderClient(context);

        // One broadcast PendingIntent serves every request. FLAG_UPDATE_CURRENT reuses it across
        // restarts, so removeLocationUpdates with this intent cancels whatever request came
        // before. The intent names this app's package, as a mutable PendingIntent must.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(Actions.GEO.toString()).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        receiver = new LocationReceiver();
        // This call returns early because geoSettings is still null here. Real updates begin only
        // after a GEO_SETTINGS_MESSAGE arrives.
        startUpdates();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void stop() {
        stopUpdates();
    }

    /**
     * Builds a new request from the current geoSettings. The method does nothing without both
     * location permissions or without a priority. A null priority leaves any running request in
     * place.
     */
    private void startUpdates() {

        if (!hasLocationPermission()) {
            return;
        }

        if (geoSettings == null || geoSettings.priority == null) {
            LogTag.GPS_TAG.toString();
            DebugLog.debug();

            return;
        }

        try {

            // Stop any old location request
            stopUpdates();

            IntentFilter filter = new IntentFilter(Actions.GEO.toString());

            // The receiver is registered before the request is made, so the first broadcast cannot
            // arrive with no receiver to catch it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }

            LogTag.GPS_TAG.toString();
            DebugLog.debug();


            LocationRequest locationRequest = new LocationRequest();

            if (geoSettings.minDistance != null) {
                // intValue drops the fraction, so a minDistance of 12.9 m becomes 12 m.
                locationRequest.setSmallestDisplacement(geoSettings.minDistance.intValue());
            }

            if (geoSettings.minTime != null) {
                locationRequest.setInterval(geoSettings.minTime);
            } else {
                // Without minTime the interval is 0, which asks for updates as fast as the
                // provider gives them.
                locationRequest.setInterval(0);
            }

            if (geoSettings.batchTime != null) {
                // When batchTime is larger than the interval, fixes may be delivered in batches.
                // The receiver therefore walks every location in the result.
                locationRequest.setMaxWaitTime(geoSettings.batchTime);
            }

            // Map the configured priority onto the fused provider priority
            switch (geoSettings.priority) {
                case HIGH_ACCURACY:
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    break;
                case BALANCED_POWER_ACCURACY:
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    break;
                case LOW_POWER:
                    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                    break;
                case NO_POWER:
                    locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
                    break;
            }

            locationClient.requestLocationUpdates(locationRequest, pendingIntent)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            LogTag.GPS_TAG.toString();
                            DebugLog.debug();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LogTag.GPS_TAG.toString();
                            DebugLog.error();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            LogTag.GPS_TAG.toString();
                            DebugLog.debug();
                        }
                    });

        } catch (SecurityException e) {
            LogTag.GPS_TAG.toString();
            DebugLog.debug();
        }
    }

    /**
     * Safe to call repeatedly. The receiver may already be unregistered, and the exception that
     * unregisterReceiver throws then is ignored.
     */
    public void stopUpdates() {

        // removeLocationUpdates is skipped without permission. Any request still active then stays
        // with the provider.
        if ((pendingIntent != null) && hasLocationPermission()) {

            LogTag.GPS_TAG.toString();
            DebugLog.debug();

            locationClient.removeLocationUpdates(pendingIntent);
        }

        if (receiver != null) {

            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {}

        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == ControlMessage.GEO_SETTINGS_MESSAGE.code) {

            LogTag.GPS_TAG.toString();
            DebugLog.debug();

            // A new settings object replaces the old one completely. Fields left null take the
            // defaults in startUpdates, not earlier values.
            geoSettings = (AndroidGeoSettings) msg.obj;

            startUpdates();

        } else if (msg.what == ControlMessage.STOP_GEO.code || msg.what == ControlMessage.STOP_ALL.code) {

            stopUpdates();

        }

        // Every message is reported as handled, including ones this class ignores.
        return true;
    }

    private final class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, final Intent intent) {

            // The broadcast is handed to the tracker's handler, so sending to the hub happens on
            // the same thread as handleMessage.
            FusedLocationTracker.this.handler.post(new Runnable() {
                @Override
                public void run() {

                    if (intent == null) {
                        LogTag.GPS_TAG.toString();
                        DebugLog.debug();
                        return;
                    }

                    if (LocationResult.hasResult(intent)) {

                        LocationResult result = LocationResult.extractResult(intent);

                        if (result == null) {
                            return;
                        }

                        List<Location> locations = result.getLocations();

                        for (Location location : locations) {

                            // Fixes are dropped, not queued, while the hub has no handler.
                            if (FusedLocationTracker.this.messageHub.handler != null ) {

                                if (location == null) {
                                    continue;
                                }

                                // Calculate location age
                                long locationageMs;
                                if (android.os.Build.VERSION.SDK_INT >=
                                        Build.VERSION_CODES.JELLY_BEAN_MR1) {

                                    // Age is measured on the monotonic elapsed-realtime clock, so
                                    // changes to the wall clock do not affect it. Nanoseconds
                                    // divided by 1,000,000 give milliseconds; for example,
                                    // 2,500,000,000 ns is 2500 ms.
                                    locationageMs = (SystemClock.elapsedRealtimeNanos() -
                                            location.getElapsedRealtimeNanos()) / 1000000;

                                } else {

                                    // Fallback for older API levels
                                    locationageMs = System.currentTimeMillis() -
                                            location.getTime();

                                }

                                // Time of reading
                                long readingTimeMs = TimeSource.currentTime(FusedLocationTracker.this.context)
                                        - locationageMs;

                                LocationMessage locationMessage = new LocationMessage.Builder()
                                        .latitude(location.getLatitude())
                                        .longitude(location.getLongitude())
                                        .altitude(location.getAltitude())
                                        .horizontalAccuracy(Double.valueOf(location.getAccuracy()))
                                        .speed(Double.valueOf(location.getSpeed()))
                                        .timestamp(readingTimeMs)
                                        .course(Double.valueOf(location.getBearing()))
                                        .build();


                                // dispatchMessage runs the hub's handler right away on this
                                // thread, without queuing.
                                FusedLocationTracker.this.messageHub.handler
                                        .dispatchMessage(Message.obtain(
                                                FusedLocationTracker.this.messageHub.handler,
                                                DataMessageType.LOCATION.code,
                                                locationMessage));
                            }
                        }
                    }

                }
            });
        }
    }

    private boolean hasLocationPermission() {
        // Both fine and coarse permission must be granted.
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) && (
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
        );
    }
}
