package net.pelvevik.androidcolocator.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.List;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.services.HandlerService;
import net.pelvevik.androidcolocator.timing.ControlMessage;
import net.pelvevik.androidcolocator.timing.DataMessageType;
import net.pelvevik.androidcolocator.timing.DebugLog;
import net.pelvevik.androidcolocator.timing.LogTag;
import net.pelvevik.androidcolocator.timing.TimeSource;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.WifiMessage;

/**
 * Regularly triggers WiFi scans, and retrieves scan results when they're available.
 */
public final class WifiScanner extends BroadcastReceiver implements Runnable, HandlerService {

    private final WifiManager wifiManager;
    private final ServerConnector messageBus;
    private final Context context;
    public Handler handler;
    /**
     * Used as both the rescheduling delay and the fallback when settings carry no interval; values
     * come from settings unchecked.
     */
    private long scanIntervalMs = 30000; // default to 30 second intervals
    /**
     * Package-private and cleared only by the delayed runnable, so at most one scan is started per
     * interval even if triggers arrive early.
     */
    boolean scanInProgress = false;
    /**
     * Set when this class starts a scan, so results broadcast for scans started elsewhere are
     * ignored.
     */
    private boolean awaitingScanResults;
    private boolean wifiEnabled;

    public WifiScanner(final Context context, final ServerConnector messageBus) {
        this.messageBus = messageBus;
        this.wifiManager = (WifiManager) context
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        this.context = context;
        // Both actions are registered on this one receiver; onReceive tells them apart by action,
        // and neither registration is undone here.
        context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void stop() {
        LogTag.WIFI_TAG.toString();
        DebugLog.log();
        cancelScanTrigger();
    }

    /**
     * Cancel scheduled scan triggers
     */
    public void cancelScanTrigger() {
        LogTag.WIFI_TAG.toString();
        DebugLog.log();

        if (handler != null) {
            try {
                handler.removeMessages(ControlMessage.WIFI_TRIGGER.code);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Prepares a Looper on the thread running this class. The service is then operated through
     * that thread.
     */
    @Override
    public void run() {
        LogTag.WIFI_TAG.toString();
        DebugLog.log();

        Looper.prepare();

        // Created only once run() has prepared the Looper, so handler stays null until then and
        // callers must check it.
        handler = new Handler(this);

        // Register the handler so it can listen for messages making it's way to all services
        messageBus.addListener(this);

        Looper.loop();
    }


    @Override
    public boolean handleMessage(final Message message) {
        if (message.what == ControlMessage.OFFLINE_MESSAGE.code ||
                message.what == ControlMessage.ONLINE_MESSAGE.code) {
            LogTag.WIFI_TAG.toString();
            DebugLog.log();
        } else if (message.what == ControlMessage.WIFI_SETTINGS_MESSAGE.code) {

            AndroidWifiSettings wifiSettings = (AndroidWifiSettings) message.obj;

            LogTag.WIFI_TAG.toString();
            DebugLog.log();

            // Clears pending triggers first so new settings never leave two scan chains running at
            // different intervals.
            cancelScanTrigger();

            // A null enabled flag counts as disabled.
            wifiEnabled = wifiSettings.enabled != null && wifiSettings.enabled;

            // With no interval the interval resets to 30 s but scanning stays off, whatever the
            // enabled flag said.
            if (wifiSettings.interval == null) {
                scanIntervalMs = 30000;
                wifiEnabled = false;
            } else {
                scanIntervalMs = wifiSettings.interval;
            }

            // Scanning starts only when the device radio is on and the settings allow it;
            // otherwise a WiFi state broadcast can start it later.
            if (wifiManager != null && wifiManager.isWifiEnabled() && wifiEnabled) {
                scanLoop();
            }
        } else if (message.what == ControlMessage.WIFI_TRIGGER.code) {
            scanLoop();
        } else if (message.what == ControlMessage.STOP_WIFI.code ||
                message.what == ControlMessage.STOP_ALL.code) {

            // Pending triggers are removed before the flag is cleared; a trigger already running
            // sees the flag false and does not reschedule.
            stop();
            wifiEnabled = false;
        }

        return true;
    }

    private void scanLoop() {
        // Even when a scan is skipped or startScan throws, the next trigger below is still
        // scheduled while enabled.
        if (!scanInProgress && wifiEnabled && wifiManager != null) {
            try {
                LogTag.WIFI_TAG.toString();
                DebugLog.log();
                scanInProgress = true;
                awaitingScanResults = true;
                wifiManager.startScan();
            } catch (Exception e) {
                LogTag.WIFI_TAG.toString();
                DebugLog.log();
            }
        }

        // Each call posts one follow-up, so the loop keeps itself going until cancelScanTrigger
        // removes the trigger or wifiEnabled goes false.
        if (wifiEnabled) {
            // Schedule the next scan
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared only when the interval elapses, which lets the next trigger start a
                    // scan.
                    scanInProgress = false;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, ControlMessage.WIFI_TRIGGER.code));
                    }
                }
            }, scanIntervalMs);
        }
    }


    @Override
    public void onReceive(Context c, Intent intent) {
        try {
            switch (intent.getAction()) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    // Only the first results broadcast after each startScan is forwarded.
                    if (awaitingScanResults) {
                        awaitingScanResults = false;

                        List<ScanResult> results = wifiManager.getScanResults();
                        LogTag.WIFI_TAG.toString();
                        DebugLog.log();

                        if (results != null && !results.isEmpty()) {
                            for (ScanResult result : results) {

                                boolean oldResult = false;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    // ScanResult.timestamp is in microseconds since boot, so
                                    // dividing by 1000 matches elapsedRealtime in ms; results seen
                                    // 10 s or more ago are dropped as cached. Older platforms lack
                                    // the field and forward everything.
                                    if (((SystemClock.elapsedRealtime() - result.timestamp / 1000L) >= 10000)) {
                                        oldResult = true;
                                    }
                                }

                                if (!oldResult) {
                                    // Build and send messages via the message bus
                                    WifiMessage wifiMessage =
                                            new WifiMessage.Builder().bssid(result.BSSID)
                                                    .ssid(result.SSID)
                                                    .rssi(result.level)
                                                    .frequency(result.frequency)
                                                    .timestamp(TimeSource.currentTime(context))
                                                    .build();

                                    // The message is sent synchronously on this receiver's thread
                                    // rather than queued, and is skipped when the bus handler is
                                    // still null.
                                    Message message = Message.obtain(messageBus.handler,
                                            DataMessageType.WIFI.code, wifiMessage);

                                    if ((messageBus.handler != null) && (message != null)) {
                                        messageBus.handler.dispatchMessage(message);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    LogTag.WIFI_TAG.toString();
                    DebugLog.log();
                    if (wifiManager.isWifiEnabled()) {
                        // Re-enabling the radio restarts the loop, which still does nothing unless
                        // settings enabled WiFi.
                        scanLoop();
                    } else {
                        cancelScanTrigger();
                    }
                    break;
            }
        } catch (Exception e) {
            LogTag.WIFI_TAG.toString();
            DebugLog.log();
        }
    }
}
