/*
 * Keeps a TLS WebSocket open to a server, batches data messages posted by the scanners into a
 * queue, sends each batch as one ClientMessage, and applies the ServerMessage settings the server
 * sends back. After start(), onLooperPrepared builds the scanners, the handler, the MessageQueue
 * and the Reconnector, replays the stored settings and device id, and then connects. Data posted
 * to the handler goes through dispatchMessage into the queue. sendPendingMessages drains the queue
 * at once when radio silence is zero, otherwise on the silence timer, and also after each frame
 * received from the server. Queue keys sent in a batch are kept in pendingIds and removed from the
 * queue only when the next frame arrives.
 */
package net.pelvevik.androidcolocator.connection;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.neovisionaries.ws.client.HostnameUnverifiedException;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.StatusLine;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.services.HandlerService;
import net.pelvevik.androidcolocator.bluetooth.scanning.BeaconScanner;
import net.pelvevik.androidcolocator.location.FusedLocationTracker;
import net.pelvevik.androidcolocator.beacon.BeaconAdvertiser;
import net.pelvevik.androidcolocator.wifi.WifiScanner;
import net.pelvevik.androidcolocator.service.ForegroundNotifier;
import net.pelvevik.androidcolocator.timing.Actions;
import net.pelvevik.androidcolocator.timing.ControlMessage;
import net.pelvevik.androidcolocator.timing.DataMessageType;
import net.pelvevik.androidcolocator.timing.DebugLog;
import net.pelvevik.androidcolocator.timing.LogTag;
import net.pelvevik.androidcolocator.timing.TimeSource;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.Battery;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;

import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Socket callbacks can run on threads other than this looper, so the methods that touch
 * messageQueue and pendingIds synchronize on this instance.
 */
@SuppressWarnings("WeakerAccess")
public final class ServerConnector extends HandlerThread {
    private final Context context;

    /**
     * Read from preferences in onLooperPrepared. buildUri uses only its host, port and path, and
     * always uses the wss scheme.
     */
    private Uri serverUri;
    /**
     * Set by each connect() call, and null until the first one. isReadyToSend treats a null socket
     * as a reason to connect.
     */
    public WebSocket socket;
    private ForegroundNotifier foregroundNotifier;

    /**
     * Null until the server provisions an id or one is restored from preferences. buildUri adds
     * the id parameter only when this is non-null.
     */
    public UUID deviceId;

    public Reconnector reconnector;

    final PowerManager powerManager;
    /**
     * Last idle state seen by isReadyToSend, so it reacts only when the state changes, not on
     * every check.
     */
    private boolean inDeviceIdle = false;

    /**
     * Created in onLooperPrepared. Until then dispatchMessage only logs and drops the message.
     */
    private MessageQueue messageQueue;

    public Handler handler;

    private Wire messageCodec;

    private int messagesSentCount = 0;
    /**
     * Only onConnected sets this true. Disconnects, closed sockets and device idle set it false,
     * and sends are gated on it.
     */
    public boolean connected = false;
    /**
     * The whole map is sent again each time a connection opens.
     */
    public final Map<String, String> aliases = new HashMap<>();

    /**
     * Keys of queue entries put into the last batch. The next received frame removes them from the
     * queue. A send error clears this list, so the entries stay queued and go out in the next
     * batch.
     */
    private List<Integer> pendingIds = new ArrayList<>();
    private final Intent statsIntent = new Intent(Actions.BROADCAST_ACTION_STATS.toString());

    /**
     * Time in milliseconds between batched sends, for example 120000 means one batch every two
     * minutes. Zero means every dispatched message triggers a send at once. The server can
     * override it via globalSettings.radioSilence.
     */
    private Long radioSilenceMillis = 120_000L;
    /**
     * Starts at -1, so the first battery reading never matches and is always reported. After that,
     * a level is sent only when it changes.
     */
    private int batteryLevel = -1;

    /**
     * Services that receive control messages (settings, stop, online, offline) through their own
     * handlers.
     */
    final Set<HandlerService> listeners = new HashSet<>();
    /**
     * Single-threaded, so submitted tasks run one at a time in submission order.
     */
    private final ExecutorService workPool = Executors.newSingleThreadExecutor();

    public FusedLocationTracker bluetoothScanner;
    public BeaconAdvertiser locationScanner;
    public BeaconScanner beaconScanner;
    public WifiScanner wifiScanner;

    /**
     * Boxed so they can be null before the first send. The null checks make the first batch always
     * carry a Capability; later batches carry one only when a flag changed.
     */
    private Boolean lastHasBle, lastCanAdvertise, lastBluetoothOn, lastHasLocationPermission, lastGpsOn, lastForegroundService;

    /**
     * Stores the context and builds the notifier from the notification settings in preferences.
     * Everything that needs the looper is created later, in onLooperPrepared.
     */
    public ServerConnector(Context context, Service service) {
        super("Server_Connector");
        this.context = context;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        foregroundNotifier = new ForegroundNotifier(service, context, getNotificationText(), getNotificationIcon(), getNotificationChannelId());
    }

    /**
     * Removes each listed character and the single quote, then URL-encodes the rest as UTF-8. For
     * example "a b%c" becomes "abc". Returns an empty string only if UTF-8 encoding throws.
     */
    private static String encodeParam(String param) {
        char[] dirty = {'"', '<', '>', '#', '%', '{', '}', '|', '^', '~', '[', ']', '`', ' '};
        for (char dirty1 : dirty) {
            param = param.replace(String.valueOf(dirty1), "");
        }
        param = param.replace("'", "");
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException();
        }
        return "";
    }

    /**
     * Builds the query from model, os, SDK level, ANDROID_ID, optional id, network type and
     * library version. Spaces in the model become hyphens first, so "Pixel 3" becomes "Pixel-3"
     * instead of "Pixel3".
     */
    private URI buildUri(Uri original, UUID deviceId) throws URISyntaxException {
        String deviceModel = android.os.Build.MODEL.replace(" ", "-");
        deviceModel = encodeParam(deviceModel);

        String deviceOs = "android";
        deviceOs = encodeParam(deviceOs);

        String osVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
        osVersion = encodeParam(osVersion);

        @SuppressLint("HardwareIds") String androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidDeviceId = encodeParam(androidDeviceId);

        String params = "model=" + deviceModel + "&os=" + deviceOs + "&version=" + osVersion + "&androidid=" + androidDeviceId;
        // A UUID string holds only hex digits and hyphens, so it is appended without encoding.
        params += deviceId != null ? "&id=" + deviceId : "";
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The networkType parameter is left out when there is no active network.
        params += activeNetwork != null ? "&networkType=" + encodeParam(activeNetwork.getTypeName()) : "";
        params += "&libVersion=" + encodeParam("2.0.9-1-gfa5b0c7");

        // The multi-argument URI constructor assembles and quotes the parts, and its string is
        // then parsed back into the URI returned.
        return URI.create(new URI("wss", null, original.getHost(), original.getPort(), original.getPath(), params, null).toString());
    }

    /**
     * Obtains a fresh android Message per listener, with obj possibly null for stop and
     * online/offline codes. It is delivered only when the listener's handler exists and its looper
     * thread is alive; otherwise it is logged and dropped.
     */
    private void broadcastToListeners(int what, Message controlMessage) {
        for (HandlerService listener : listeners) {
            Handler targetHandler = listener.getHandler();

            @SuppressLint("HandlerLeak") android.os.Message msg
                    = android.os.Message.obtain(listener.getHandler(), what, controlMessage);
            if (targetHandler != null &&
                    targetHandler.getLooper() != null &&
                    targetHandler.getLooper().getThread().isAlive() &&
                    msg != null) {
                targetHandler.sendMessage(msg);
            } else {
                DebugLog.log();
            }
        }
    }

    /**
     * Called from the handler on this looper and from sendAliases. With radio silence at zero,
     * each message is flushed at once. Otherwise it waits for the silence timer or the next
     * received frame.
     */
    private synchronized void dispatchMessage(android.os.Message message) {
        if (messageQueue != null) {
            messageQueue.add(message);
        } else {
            DebugLog.log();
        }
        if (radioSilenceMillis == 0)
            sendPendingMessages();
    }

    /**
     * Saves the full message as Base64 before acting on it, so onLooperPrepared can replay it at
     * startup. A message carrying a device id is handled only for that id, both now and when
     * replayed, because processing returns right after storing the id.
     */
    private void applySettings(ServerMessage serverMessage) {
        if (serverMessage != null) {
            // Persist the received server message so it can be applied on startup
            SharedPreferences prefs = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String encoded = Base64.encodeToString(serverMessage.toByteArray(), Base64.DEFAULT);
            editor.putString(LogTag.STORED_SETTINGS.toString(), encoded);
            editor.apply();

            DebugLog.log();
            if (serverMessage.globalSettings != null || serverMessage.androidSettings != null) {
                serverMessage.toString();
                DebugLog.log();
            }

            if (serverMessage.globalSettings != null) {
                // If the message contains a device id provision then we store the id and stop processing the message
                if (serverMessage.globalSettings.id != null) {
                    // ByteBuffer is big-endian by default, so the first 8 bytes become the most
                    // significant half and the next 8 the least. Fewer than 16 bytes would make
                    // getLong throw.
                    ByteBuffer bb = ByteBuffer.wrap(serverMessage.globalSettings.id.toByteArray());
                    UUID deviceId = new UUID(bb.getLong(), bb.getLong());
                    new StringBuilder("Received device id ").append(deviceId);
                    DebugLog.log();
                    this.deviceId = deviceId;
                    new StringBuilder("Device Id persisted: ").append(deviceId);
                    DebugLog.log();
                    SharedPreferences prefsDevice = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorDeviceId = prefsDevice.edit();
                    editorDeviceId.putString(LogTag.COLOCATOR_ID.toString(), this.deviceId.toString());
                    editorDeviceId.apply();
                    return;
                }
                // A non-zero value restarts the timer with the new interval. For zero, no
                // reschedule happens here: a timer already posted runs once more and then stops
                // reposting, and dispatchMessage begins flushing immediately.
                if (serverMessage.globalSettings.radioSilence != null) {
                    radioSilenceMillis = serverMessage.globalSettings.radioSilence;
                    if (radioSilenceMillis != 0) {
                        scheduleSilenceTimer();
                    }
                }
            }

            // Each of the three sections is forwarded when present. When absent, the matching stop
            // code is sent, so leaving a section out of androidSettings turns that feature off.
            if (serverMessage.androidSettings != null) {
                if (serverMessage.androidSettings.geoSettings != null) {
                    broadcastToListeners(ControlMessage.GEO_SETTINGS_MESSAGE.code, serverMessage.androidSettings.geoSettings);
                } else {
                    broadcastToListeners(ControlMessage.STOP_GEO.code, null);
                }

                if (serverMessage.androidSettings.beaconSettings != null) {
                    broadcastToListeners(ControlMessage.BT_SETTINGS_MESSAGE.code, serverMessage.androidSettings.beaconSettings);
                } else {
                    broadcastToListeners(ControlMessage.STOP_BT.code, null);
                }

                if (serverMessage.androidSettings.wifiSettings != null) {
                    broadcastToListeners(ControlMessage.WIFI_SETTINGS_MESSAGE.code, serverMessage.androidSettings.wifiSettings);
                } else {
                    broadcastToListeners(ControlMessage.STOP_WIFI.code, null);
                }

                // A missing foregroundService flag counts as false, so an androidSettings message
                // without it takes the service out of foreground mode. The notification is posted
                // with id 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ForegroundNotifier notifier = foregroundNotifier;
                    // Only switch the foreground state when a notification is fully configured
                    if (notifier.notificationIcon != -1 && notifier.notificationText != null && notifier.channelId != null) {
                        boolean isForeground = notifier.isForeground();
                        boolean foregroundRequested = false;
                        if (serverMessage.androidSettings.foregroundService != null) {
                            foregroundRequested = serverMessage.androidSettings.foregroundService;
                        }
                        if (isForeground != foregroundRequested) {
                            if (foregroundRequested) {
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(notifier.context, notifier.channelId)
                                        .setSmallIcon(notifier.notificationIcon)
                                        .setContentText(notifier.notificationText)
                                        .setOngoing(true)
                                        .setCategory("service");
                                notifier.service.startForeground(1, builder.build());
                            } else {
                                notifier.service.stopForeground(true);
                            }
                        }
                    } else {
                        DebugLog.log();
                    }
                }
            }
        }
    }

    /**
     * Removes everything pending on the handler first, so only one timer chain runs. Each run
     * flushes and then posts itself again after radioSilenceMillis. Needs handler, so it can run
     * only after onLooperPrepared.
     */
    private void scheduleSilenceTimer() {
        handler.removeCallbacksAndMessages(null);
        if (radioSilenceMillis != 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPendingMessages();
                    scheduleSilenceTimer();
                }
            }, radioSilenceMillis);
        }
    }

    /**
     * Runs only when isReadyToSend says connected. Takes every queued entry, groups it by type,
     * and records its key in pendingIds. It then adds battery and capability status when changed,
     * and sends a single binary ClientMessage.
     */
    private synchronized void sendPendingMessages() {
        if (isReadyToSend()) {
            List<LocationMessage> locationMessages = new ArrayList<>();
            List<Bluetooth> bluetoothMessages = new ArrayList<>();
            List<IBeacon> ibeaconMessages = new ArrayList<>();
            List<WifiMessage> wifiMessages = new ArrayList<>();
            List<AliasMessage> aliases = new ArrayList<>();

            Map<Integer, android.os.Message> pendingMessages = messageQueue.getAll();
            if (!pendingMessages.isEmpty()) {
                for (Map.Entry<Integer, android.os.Message> entry : pendingMessages.entrySet()) {
                    try {
                        android.os.Message message = entry.getValue();
                        if (message != null) {
                            // An entry whose code throws IllegalArgumentException is logged and
                            // skipped, and its key is not recorded in pendingIds.
                            final DataMessageType messageCode = DataMessageType.fromCode(message.what);
                            switch (messageCode) {
                                case WIFI:
                                    wifiMessages.add((WifiMessage) message.obj);
                                    break;
                                case ALIAS:
                                    aliases.add((AliasMessage) message.obj);
                                    break;
                                case LOCATION:
                                    locationMessages.add((LocationMessage) message.obj);
                                    break;
                                case BLUETOOTH:
                                    bluetoothMessages.add((Bluetooth) message.obj);
                                    break;
                                case IBEACON:
                                    ibeaconMessages.add((IBeacon) message.obj);
                                    break;
                                default:
                                    break;
                            }

                            pendingIds.add(entry.getKey());
                        }
                    } catch (IllegalArgumentException e) {
                        DebugLog.logException();
                    }
                }

                ClientMessage.Builder messageBuilder = new ClientMessage.Builder();

                // sentTime is set only when the batch holds data or a battery change, as both
                // paths set it.
                if (locationMessages.size() + bluetoothMessages.size() +
                        ibeaconMessages.size() + wifiMessages.size() + aliases.size() > 0) {
                    messageBuilder.locationMessage(locationMessages)
                            .bluetoothMessage(bluetoothMessages)
                            .ibeaconMessage(ibeaconMessages)
                            .wifiMessage(wifiMessages)
                            .alias(aliases)
                            .sentTime(TimeSource.currentTime(context));
                }

                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver returns the sticky battery intent without
                // registering anything, so nothing needs unregistering.
                Intent batteryStatus = context.registerReceiver(null, ifilter);

                if (batteryStatus != null) {
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    if (level != batteryLevel) {
                        batteryLevel = level;
                        messageBuilder.battery(new Battery.Builder().battery(batteryLevel).build()).sentTime(TimeSource.currentTime(context));
                    }
                }

                boolean hasBle = context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                // AltBeacon reports 0 when transmission is supported, so any other result means
                // the device cannot advertise.
                boolean canAdvertise = BeaconTransmitter.checkTransmissionSupported(context) == 0;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                boolean isBluetoothOn = adapter != null && adapter.isEnabled();
                boolean hasLocationPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
                boolean isGpsOn = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isForegroundSet = getNotificationText() != null && getNotificationIcon() != -1 && getNotificationChannelId() != null;

                Capability capability = null;
                // All six flags are compared with their last sent values. If any is new or
                // changed, all six are stored and sent together in one Capability.
                if (lastHasBle == null || (lastHasBle != hasBle)
                        || lastCanAdvertise == null || (lastCanAdvertise != canAdvertise)
                        || lastBluetoothOn == null || (lastBluetoothOn != isBluetoothOn)
                        || lastHasLocationPermission == null || (lastHasLocationPermission != hasLocationPermission)
                        || lastGpsOn == null || (lastGpsOn != isGpsOn)
                        || lastForegroundService == null || (lastForegroundService != isForegroundSet)) {
                    lastHasBle = hasBle;
                    lastCanAdvertise = canAdvertise;
                    lastBluetoothOn = isBluetoothOn;
                    lastHasLocationPermission = hasLocationPermission;
                    lastGpsOn = isGpsOn;
                    lastForegroundService = isForegroundSet;

                    capability = new Capability.Builder()
                            .hasBle(lastHasBle)
                            .canAdvertise(lastCanAdvertise)
                            .isBTOn(lastBluetoothOn)
                            .hasLocationPermission(lastHasLocationPermission)
                            .isGPSOn(lastGpsOn)
                            .foregroundService(lastForegroundService)
                            .build();
                }

                if (capability != null) {
                    messageBuilder.capability(capability);
                }

                Message socketMessage = messageBuilder.build();
                // Readiness is checked again before sending. If the send throws, or the connection
                // is not ready, the built message is queued as a CLIENT entry instead of being
                // discarded.
                if (isReadyToSend() && socketMessage != null) {
                    try {
                        if (CoLocator.isDebugging()) {
                            messagesSentCount++;
                            statsIntent.putExtra("messagesSent", messagesSentCount);
                            context.sendBroadcast(statsIntent);
                        }
                        DebugLog.log();
                        socket.sendBinary(socketMessage.toByteArray());
                    } catch (Exception e) {
                        DebugLog.logException();
                        messageQueue.add(android.os.Message.obtain(handler, DataMessageType.CLIENT.code, socketMessage));
                    }
                } else if (socketMessage != null) {
                    DebugLog.log();
                    messageQueue.add(android.os.Message.obtain(handler, DataMessageType.CLIENT.code, socketMessage));
                }
            }
        }
    }

    /**
     * On Android M and later it first handles idle changes: entering idle marks the connection
     * down, and leaving idle reconnects. A null socket triggers connect(), and a closed one marks
     * the connection down. When still down with no reconnect pending, a reconnect is scheduled.
     * The result is the connected flag.
     */
    private boolean isReadyToSend() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIdle = powerManager.isDeviceIdleMode();
            if (inDeviceIdle != isIdle) {
                inDeviceIdle = isIdle;
                if (inDeviceIdle) {
                    connected = false;
                } else {
                    connect();
                }
            }
        }

        if (socket == null) {
            DebugLog.log();
            connected = false;
            connect();
        } else if (!socket.isOpen()) {
            connected = false;
        }

        if (!connected && !reconnector.reconnectPending) {
            reconnector.scheduleReconnect();
        }

        return connected;
    }

    /**
     * Null means no notification text is configured. applySettings and the capability flag both
     * treat that as foreground being unavailable.
     */
    private String getNotificationText() {
        return context
                .getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE)
                .getString(LogTag.NOTIFICATION_TEXT.toString(), null);
    }

    /**
     * -1 is the default meaning no icon is stored.
     */
    private int getNotificationIcon() {
        return context
                .getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE)
                .getInt(LogTag.NOTIFICATION_ICON.toString(), -1);
    }

    /**
     * Null means no notification channel is configured.
     */
    private String getNotificationChannelId() {
        return context
                .getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE)
                .getString(LogTag.NOTIFICATION_CHANNEL_ID.toString(), null);
    }

    /**
     * Tries to update the security provider through Play services, logging failure and continuing.
     * It then connects over TLSv1.2 with hostname verification. A successful connect resets the
     * reconnector to a 1000 ms backoff with no failure time and nothing pending. Handshake and
     * WebSocket failures schedule a reconnect. URI, TLS setup and IO errors are only logged and
     * schedule nothing.
     */
    final void connect() {
        boolean success = false;
        try {
            try {
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                DebugLog.log();
            }

            new StringBuilder("Connecting to ").append(buildUri(serverUri, deviceId));
            DebugLog.log();
            URI uri = buildUri(serverUri, deviceId);

            // Null arguments to init make the SSLContext use the default key managers, trust
            // managers and random source.
            SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
            sslcontext.init(null, null, null);

            WebSocketFactory factory = new WebSocketFactory();
            factory.setSSLContext(sslcontext);
            factory.setVerifyHostname(true);

            socket = factory.createSocket(uri);

            socket.addListener(new SocketListener());

            try {
                socket.connect();
                // Reset the retry state after a successful connection
                reconnector.cancelReconnect();
                reconnector.backoffDelay = 1000;
                reconnector.firstFailureTime = null;
                reconnector.reconnectPending = false;
                success = true;
            } catch (OpeningHandshakeException e) {
                StatusLine sl = e.getStatusLine();
                new StringBuilder("HTTP Version: ").append(sl.getHttpVersion()).append(" Status Code: ")
                        .append(sl.getStatusCode()).append(" Reason Phrase: ").append(sl.getReasonPhrase());
                DebugLog.logException();
            } catch (HostnameUnverifiedException e) {
                DebugLog.logException();
            } catch (WebSocketException e) {
                DebugLog.logException();
            }

            if (!success) {
                reconnector.scheduleReconnect();
            }
        } catch (URISyntaxException | NoSuchAlgorithmException | KeyManagementException | IOException e) {
            DebugLog.logException();
        }
    }

    /**
     * Skips entries with a null key or value. Each remaining pair becomes its own ALIAS message
     * and goes through dispatchMessage, so aliases are batched like scanner data.
     */
    public final void sendAliases(Map<String, String> aliases) {
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                AliasMessage aliasMessage = (new AliasMessage.Builder()).key(entry.getKey()).value(entry.getValue()).build();
                dispatchMessage(android.os.Message.obtain(handler, DataMessageType.ALIAS.code, aliasMessage));
            }
        }
    }

    /** Runs the scanners' work off their callback threads. */
    public final ExecutorService getWorkPool() {
        // Single-threaded executor shared with the scanners.
        return workPool;
    }

    /**
     * Listeners are kept in a set, so adding an equal service again has no effect.
     */
    public final void addListener(HandlerService service) {
        listeners.add(service);
    }

    /**
     * Order matters here. The handler must exist before the settings replay, which may start the
     * silence timer, and before the MessageQueue is built. The reconnector must exist before
     * connect(). connect() then blocks this looper thread until the socket opens or fails.
     */
    @Override
    protected final void onLooperPrepared() {
        DebugLog.log();
        bluetoothScanner = new FusedLocationTracker(context, this);
        locationScanner = new BeaconAdvertiser(context, this);
        beaconScanner = new BeaconScanner(context, this);
        wifiScanner = new WifiScanner(context, this);
        // The Wi-Fi scanner runs on its own named thread, not on this looper.
        Thread wifiScannerThread = new Thread(wifiScanner);
        wifiScannerThread.setName("Colocator_WIFI");
        wifiScannerThread.start();

        // Every message posted to this handler, including those from the scanners, goes to
        // dispatchMessage.
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(android.os.Message inputMessage) {
                ServerConnector.this.dispatchMessage(inputMessage);
            }
        };

        SharedPreferences prefs = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        String storedSettings = prefs.getString(LogTag.STORED_SETTINGS.toString(), null);
        String deviceIdString = prefs.getString(LogTag.COLOCATOR_ID.toString(), "");

        messageCodec = new Wire();
        if (storedSettings != null) {
            try {
                byte[] storedByteValue = Base64.decode(storedSettings, Base64.DEFAULT);
                ServerMessage serverMessage = messageCodec.parseFrom(storedByteValue, ServerMessage.class);
                applySettings(serverMessage);
            } catch (Exception e) {
                DebugLog.logException();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            // Idle-mode changes are reported to DeviceIdleReceiver with this connector.
            context.registerReceiver(new DeviceIdleReceiver(this), filter);
        }

        // Set after the settings replay, so the stored id wins. An empty stored string gives null,
        // which leaves the id parameter out of the URI.
        deviceId = deviceIdString.isEmpty() ? null : UUID.fromString(deviceIdString);
        new StringBuilder("Connecting using existing device id ").append(deviceId);
        DebugLog.log();
        // Defaults to an empty string when no server address is stored.
        serverUri = Uri.parse(prefs.getString(LogTag.URI.toString(), ""));

        messageQueue = new MessageQueue(context, handler);
        reconnector = new Reconnector(this, context);

        connect();
    }

    /**
     * Receives WebSocket events from the library and drives the connection state, settings and
     * acknowledgement flow.
     */
    private final class SocketListener extends WebSocketAdapter {
        @Override
        public final void onBinaryMessage(WebSocket socket, byte[] bytes) {
            try {
                ServerMessage message = messageCodec.parseFrom(bytes, ServerMessage.class);
                applySettings(message);
            } catch (IOException e) {
                DebugLog.logException();
            }
        }

        @Override
        public final void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
            DebugLog.log();
            if (CoLocator.isDebugging()) {
                DebugLog.log();
                statsIntent.putExtra("connected", "true");
                context.sendBroadcast(statsIntent);
            }

            if (!connected) broadcastToListeners(ControlMessage.ONLINE_MESSAGE.code, null); // TODO use websocket.onStateChanged?
            connected = true;
            sendPendingMessages();
            scheduleSilenceTimer();
            if (!aliases.isEmpty()) {
                sendAliases(aliases);
            }
        }

        @Override
        public final void onDisconnected(WebSocket socket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            DebugLog.log();
            if (CoLocator.isDebugging()) {
                statsIntent.putExtra("connected", "false");
                context.sendBroadcast(statsIntent);
            }

            if (connected) broadcastToListeners(ControlMessage.OFFLINE_MESSAGE.code, null); // TODO use websocket.onStateChanged?
            connected = false;
            reconnector.scheduleReconnect();
        }

        @Override
        public final void onError(WebSocket websocket, WebSocketException cause) {
            DebugLog.logException();
        }

        @Override
        public final void onFrame(WebSocket socket, WebSocketFrame frame) {
            DebugLog.log();
            synchronized (ServerConnector.this) {
                messageQueue.remove(pendingIds);
                pendingIds.clear();
                sendPendingMessages();
            }
        }

        @Override
        public final void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
            DebugLog.logException();
            pendingIds.clear();
            sendPendingMessages();
        }
    }
}
