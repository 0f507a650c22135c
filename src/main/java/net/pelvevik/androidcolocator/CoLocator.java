package net.pelvevik.androidcolocator;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.timing.Actions;
import net.pelvevik.androidcolocator.timing.DebugLog;
import net.pelvevik.androidcolocator.timing.LogTag;
import net.pelvevik.androidcolocator.service.CoLocatorService;

/**
 * Singleton interface to the CoLocator service.
 */
public class CoLocator {

    /**
     * Application context used for preferences, service start/bind, receiver registration and the
     * alarm service.
     */
    private final Application application;
    /**
     * Aliases are kept here so they can be replayed whenever the service connects; a repeated key
     * replaces its earlier value.
     */
    private final Map<String, String> aliases = new HashMap<>();
    private final CoLocatorConnection connection;
    private final ExpiryReceiver expiryReceiver;
    /**
     * True only between onServiceConnected and onServiceDisconnected; setAlias forwards to the
     * service only while it is set.
     */
    private boolean connected;
    private CoLocatorService service;

    private static boolean debugging = false;
    private static CoLocator sharedInstance = null;

    private CoLocator(Application application) {
        this.application = application;
        this.connection = new CoLocatorConnection();
        this.expiryReceiver = new ExpiryReceiver();
    }

    private static void requirePermission(Application application, String permission) {
        if (application.checkCallingOrSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }

    /**
     * Configures and starts the CoLocator service. This method *must* be called before any further
     * interaction with the CoLocator service.
     *
     * @param application the current Application
     * @param apiKey your API key
     */
    public static void init(Application application, String apiKey) {
        init(application, apiKey + ".beacon-hub.example:443/socket", apiKey);
    }

    /**
     * The same as {@link CoLocator#init(Application, String)} except that the server host is given
     * explicitly.
     *
     * @param application the current Application
     * @param host a valid host name
     * @param apiKey your API key
     */
    public static void init(Application application, String host, String apiKey) {

        // Each call replaces the shared instance; the previous one is not unbound or stopped here.
        sharedInstance = new CoLocator(application);

        // A missing permission throws SecurityException before the URI is stored or the service
        // started, leaving an unconnected instance.
        requirePermission(application, Manifest.permission.INTERNET);
        requirePermission(application, Manifest.permission.ACCESS_NETWORK_STATE);
        requirePermission(application, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        requirePermission(application, Manifest.permission.BLUETOOTH);
        requirePermission(application, Manifest.permission.BLUETOOTH_ADMIN);
        requirePermission(application, Manifest.permission.ACCESS_WIFI_STATE);
        requirePermission(application, Manifest.permission.CHANGE_WIFI_STATE);

        // The URI is written before the service is started.
        sharedInstance.setServerURI(application, "wss", host, apiKey);

        Intent intent = new Intent(application, CoLocatorService.class);
        try {
            // Starting as well as binding keeps the service running after unbindService until
            // stopService is called in destroy().
            application.startService(intent);
        } catch (IllegalStateException e) {
            // Android refuses to start a service for an app in the background; binding still
            // creates it.
            Log.w(LogTag.COLO_TAG.toString(), "Could not start the CoLocator service", e);
            DebugLog.log();
        }
        application.bindService(intent, sharedInstance.connection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Gets the shared CoLocator instance. Must call CoLocator.init() before calling this method.
     */
    public static CoLocator instance() {
        // Null until init has been called.
        return sharedInstance;
    }

    /**
     * Checks if debugging is enabled or not.
     * @return boolean to indicate debugging enabled or not
     */
    public static boolean isDebugging() {
        return debugging;
    }

    /**
     * Enables/Disables debugging.
     * @param debugging boolean to enable or disable debugging
     */
    public static void setDebugging(boolean debugging) {
        CoLocator.debugging = debugging;
    }

    /**
     * Configures the text and icon displayed in the Android's Notification area for the CoLocator
     * service.
     *
     * @param application the current Application
     * @param text the text to display in the notification area
     * @param icon the icon to display in the notification area
     * @param notificationChannelId the notification channel id, stored only if not null
     */
    public static void setServiceNotificationInfo(Application application, String text, int icon, String notificationChannelId) {
        SharedPreferences prefs = application.getSharedPreferences(
                LogTag.PREFERENCE_FILE.toString(),
                Context.MODE_PRIVATE
        );

        // A null channel id leaves any previously stored id in place.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LogTag.NOTIFICATION_TEXT.toString(), text);
        editor.putInt(LogTag.NOTIFICATION_ICON.toString(), icon);
        if (notificationChannelId != null) {
            editor.putString(LogTag.NOTIFICATION_CHANNEL_ID.toString(), notificationChannelId);
        }
        // commit writes synchronously, so the values are on disk when this returns.
        editor.commit();
    }

    public void destroy() {
        try {
            // Throws IllegalArgumentException if the connection was never bound, e.g. when init
            // stopped at a missing permission.
            application.unbindService(connection);
        } catch (IllegalArgumentException e) {
            LogTag.COLO_TAG.toString();
        }
        Intent intent = new Intent(application, CoLocatorService.class);
        application.stopService(intent);

        try {
            // The receiver is only registered by setExpiryTime.
            application.unregisterReceiver(expiryReceiver);
        } catch (IllegalArgumentException e) {
            // No receiver was registered, that's fine
        }
    }

    /**
     * Gets the unique ID allocated to this device connection.
     *
     * @return the device identifier
     */
    public String getDeviceId() {
        // Empty string until the service has connected and has an id.
        UUID deviceId = (service != null)
            ? service.connector.deviceId
            : null;
        return (deviceId != null) ? deviceId.toString() : "";
    }

    /**
     * Sets alias (name/value pairs) for this device and can be anything that is human readable to
     * make querying and identification of devices simpler.
     *
     * @param key the alias key
     * @param value the alias value
     */
    public void setAlias(String key, String value) {
        // Always stored, so an alias set before the connection is replayed in onServiceConnected.
        this.aliases.put(key, value);
        if (this.connected) {
            this.service.setAlias(key, value);
        }
    }

    public void setExpiryTime(Date expiryTime) {
        long now = System.currentTimeMillis();

        // A past expiry clamps to 0 and fires at once; e.g. an expiry 90 s ahead gives an alarm at
        // elapsedRealtime() + 90000.
        long millisUntilExpiry = Math.max(0, expiryTime.getTime() - now);
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

        IntentFilter filter = new IntentFilter(Actions.EXPIRE.toString());
        Intent intent = new Intent(Actions.EXPIRE.toString());
        // The receiver must be registered before the alarm can fire.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(expiryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(expiryReceiver, filter);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later call
        // replaces the earlier alarm.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(application, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Elapsed realtime keeps the alarm unaffected by later wall-clock changes; WAKEUP fires it
        // even while the device sleeps.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + millisUntilExpiry, pendingIntent);
    }

    private void setServerURI(Application application, String protocol, String host, String apiKey) {
        SharedPreferences prefs = application.getSharedPreferences(
                LogTag.PREFERENCE_FILE.toString(),
                Context.MODE_PRIVATE
        );

        String uri = new StringBuilder()
                .append(protocol)
                .append("://")
                .append(host)
                .append("/")
                .append(apiKey)
                .toString();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LogTag.URI.toString(), uri);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private final class CoLocatorConnection implements ServiceConnection {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder localBinder) {
            // The cast only holds for the in-process LocalBinder of CoLocatorService.
            CoLocatorService.LocalBinder binder = (CoLocatorService.LocalBinder) localBinder;
            service = binder.service;

            // Replays every alias set so far, including after a reconnection.
            if (!aliases.isEmpty()) {
                for (Map.Entry<String, String> alias : aliases.entrySet()) {
                    service.setAlias(alias.getKey(), alias.getValue());
                }
            }
            connected = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // The service reference is kept; only alias forwarding stops until the next
            // connection.
            connected = false;
        }
    }

    private final class ExpiryReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            LogTag.COLO_TAG.toString();
            DebugLog.log();
            // Expiry unbinds and stops the service and unregisters this receiver.
            destroy();
        }
    }
}
