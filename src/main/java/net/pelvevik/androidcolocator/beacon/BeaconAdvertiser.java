package net.pelvevik.androidcolocator.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.services.HandlerService;
import net.pelvevik.androidcolocator.timing.ControlMessage;
import net.pelvevik.androidcolocator.timing.DebugLog;
import net.pelvevik.androidcolocator.timing.LogTag;
import net.pelvevik.androidcolocator.timing.TimeSource;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Runs one BLE beacon transmitter per configured advertisement. Transmitters with an on/off period
 * are toggled by self-scheduled trigger messages on this class's handler.
 */
public final class BeaconAdvertiser implements Handler.Callback, HandlerService {

    private final Handler handler = new Handler(this);

    /**
     * Keys are random UUID strings made for each settings change. A trigger whose key has been
     * removed finds nothing and does nothing.
     */
    private final Map<String, AdvertisementState> advertisers = new HashMap<>();

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;

    private AndroidBeaconSettings settings;

    public BeaconAdvertiser(Context context, ServerConnector messageHub) {

        this.context = context;
        messageHub.addListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getApplicationContext().getSystemService(
                            Context.BLUETOOTH_SERVICE);

            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        }

    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void stop() {
        LogTag.BT_ADVERTISER_TAG.toString();
        DebugLog.debug();

        settings = null;
        stopAll();
    }

    /**
     * Pending trigger messages are removed before transmitters stop. Triggers still waiting as
     * delayed Runnables are not removed, but once the map is cleared they find no entry.
     */
    public void stopAll() {

       try {

           LogTag.BT_ADVERTISER_TAG.toString();
           DebugLog.debug();

           if (handler != null) {
               try {
                   handler.removeMessages(ControlMessage.BT_TRIGGER_ON.code);
                   handler.removeMessages(ControlMessage.BT_TRIGGER_OFF.code);
               } catch (Exception e) {}
           }

           for (AdvertisementState state : advertisers.values()) {
               state.transmitter.stopAdvertising();
           }

           advertisers.clear();

       } catch (Exception e) {
           LogTag.BT_ADVERTISER_TAG.toString();
           DebugLog.debug();
       }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == ControlMessage.BT_SETTINGS_MESSAGE.code) {

            AndroidBeaconSettings newSettings = (AndroidBeaconSettings) msg.obj;

            // Identical settings are ignored, so the advertisements and their timing are not
            // restarted. newSettings must not be null here, or equals throws.
            if (newSettings.equals(settings)) {
                LogTag.BT_ADVERTISER_TAG.toString();
                DebugLog.debug();
                return true;
            }

            LogTag.BT_ADVERTISER_TAG.toString();
            DebugLog.debug();

            settings = newSettings;

            // Stop any existing advertising
            stopAll();

            try {

                LogTag.BT_ADVERTISER_TAG.toString();
                DebugLog.debug();

                boolean shouldStartAdvertising = true;

                // If any advertisement is invalid, none of them start: every one needs identifier,
                // UUID, frequency and power. A startTime, when given, must be positive and not in
                // the future.
                if (settings == null || settings.advertisements == null ||
                        settings.advertisements.isEmpty()) {
                    shouldStartAdvertising = false;
                } else {

                    for (BeaconAdvertisement advertisement : settings.advertisements) {
                        if (advertisement.identifier == null ||
                                advertisement.identifier.UUID == null ||
                                advertisement.frequency == null ||
                                advertisement.power == null ||
                                (
                                        advertisement.startTime != null &&
                                        !(
                                                advertisement.startTime > 0 && // Require a positive timestamp
                                                        advertisement.startTime <= TimeSource.currentTime(context) // Dont allow future start times
                                        )
                                )
                                )
                        {

                            shouldStartAdvertising = false;
                            break;
                        }
                    }

                }

                // BLE advertising needs API 21 or later and Bluetooth switched on. Otherwise
                // nothing starts, and nothing retries until different settings arrive.
                if (shouldStartAdvertising && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        bluetoothAdapter.isEnabled()) {

                    advertisers.clear();

                    for (BeaconAdvertisement advertisement : settings.advertisements) {

                        Beacon beacon = buildBeacon(advertisement);

                        BeaconParser beaconParser = new BeaconParser()
                                .setBeaconLayout("m:2-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24");

                        BeaconTransmitter beaconTransmitter =
                                new BeaconTransmitter(context, beaconParser);

                        switch (advertisement.frequency) {
                            case LOW_FREQUENCY:
                                beaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
                                break;
                            case BALANCED_FREQUENCY:
                                beaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
                                break;
                            case HIGH_FREQUENCY:
                                beaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                                break;
                        }

                        switch (advertisement.power) {
                            case ULTRALOW_POWER:
                                beaconTransmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW);
                                break;
                            case LOW_POWER:
                                beaconTransmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);
                                break;
                            case MEDIUM_POWER:
                                beaconTransmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
                                break;
                            case HIGH_POWER:
                                beaconTransmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
                                break;
                        }

                        String uuidString = UUID.randomUUID().toString();

                        advertisers.put(
                                uuidString,
                                new AdvertisementState(
                                        beaconTransmitter,
                                        beacon,
                                        advertisement.onPeriod,
                                        advertisement.offPeriod,
                                        advertisement.startTime
                                ));

                        // Calculate the delay until the next trigger and schedule it.
                        long nextTriggerDelayMs;
                        boolean nextTriggerTurnsOn;

                        if (advertisement.startTime == null) {

                            // Without startTime, a zero or missing on or off period means
                            // advertise continuously, with no trigger scheduled.
                            if (advertisement.onPeriod == null || advertisement.onPeriod == 0 ||
                                    advertisement.offPeriod == null || advertisement.offPeriod == 0) {
                                AdvertisementState scheduledAdvertisement = advertisers.get(uuidString);
                                scheduledAdvertisement.transmitter.startAdvertising(scheduledAdvertisement.beacon);
                                scheduledAdvertisement.advertising = true;

                                advertisers.put(uuidString, scheduledAdvertisement);

                                continue;
                            }

                            // Without startTime, a periodic advertisement starts off and waits one
                            // offPeriod before its first ON.
                            nextTriggerDelayMs = advertisement.offPeriod;
                            nextTriggerTurnsOn = true;

                        } else {

                            // With startTime, a zero or missing period skips this advertisement
                            // completely. It never advertises.
                            if (advertisement.onPeriod == null || advertisement.onPeriod == 0 ||
                                    advertisement.offPeriod == null || advertisement.offPeriod == 0) {
                                LogTag.BT_ADVERTISER_TAG.toString();
                                DebugLog.debug();
                                continue;
                            }

                            // The first ON comes at the next whole cycle boundary measured from
                            // startTime.
                            nextTriggerDelayMs = delayUntilNextCycle(advertisement.startTime,
                                    advertisement.onPeriod + advertisement.offPeriod);
                            nextTriggerTurnsOn = true;
                        }

                        scheduleTrigger(nextTriggerDelayMs, uuidString, nextTriggerTurnsOn);
                    }
                }

            } catch (Exception e) {
                LogTag.BT_ADVERTISER_TAG.toString();
                DebugLog.debug();
            }

            return true;

        } else if (msg.what == ControlMessage.BT_TRIGGER_ON.code) {

            // A trigger changes only the state it targets. If that state is already on, or
            // Bluetooth is off, the trigger is dropped and the cycle stops for that advertisement.
            AdvertisementState advertisement = advertisers.get(msg.obj);

            if (advertisement != null) {
                if (!advertisement.advertising && bluetoothAdapter.isEnabled()) {

                    // Start advertising!
                    LogTag.BT_ADVERTISER_TAG.toString();
                    new StringBuilder("Bluetooth Advertiser Starting Advertisement for: ").append(advertisement.beacon)
                            .append(" at: ").append(TimeSource.currentTime(context));
                    DebugLog.debug();

                    advertisement.transmitter.startAdvertising(advertisement.beacon);
                    advertisement.advertising = true;

                    advertisers.put((String) msg.obj, advertisement);

                    // Calculate next TRIGGER
                    long nextTriggerMs;

                    // With startTime, OFF is scheduled one onPeriod after the ON at the cycle
                    // boundary.
                    if (advertisement.startTime != null) {
                        // Cyclic
                        nextTriggerMs = advertisement.onPeriod;

                    } else {
                        nextTriggerMs = advertisement.onPeriod;
                    }

                    scheduleTrigger(nextTriggerMs, msg.obj.toString(), false);
                    return true;
                }
            }

        } else if (msg.what == ControlMessage.BT_TRIGGER_OFF.code) {

            AdvertisementState advertisement = advertisers.get(msg.obj);

            if (advertisement != null) {
                if (advertisement.advertising && bluetoothAdapter.isEnabled()) {

                    // Stop advertising
                    LogTag.BT_ADVERTISER_TAG.toString();
                    DebugLog.debug();

                    advertisement.transmitter.stopAdvertising();
                    advertisement.advertising = false;

                    advertisers.put((String) msg.obj, advertisement);

                    // Calculate next TRIGGER
                    long nextTriggerMs;

                    // With startTime, ON is realigned to the next onPeriod+offPeriod boundary
                    // counted from startTime.
                    if (advertisement.startTime != null) {
                        // Cyclic
                        nextTriggerMs = delayUntilNextCycle(
                                advertisement.startTime,
                                advertisement.offPeriod + advertisement.onPeriod);


                    } else {
                        nextTriggerMs = advertisement.offPeriod;
                    }

                    scheduleTrigger(nextTriggerMs, msg.obj.toString(), true);

                    return true;
                }
            }

        } else if (msg.what == ControlMessage.STOP_BT.code || msg.what == ControlMessage.STOP_ALL.code) {

           stop();

        }

        return true;
    }

    /**
     * Gives the time left in the current cycle, counted from startTime. Example: now=10,500,
     * start=10,000, cycle=300; elapsed 500 % 300 = 200, so the delay is 100. At an exact boundary
     * it returns a full cycleTime, never 0. cycleTime must not be 0.
     */
    private long delayUntilNextCycle(long startTime, long cycleTime) {

        // Time remaining until the current cycle, counted from startTime, completes

        return cycleTime - ((TimeSource.currentTime(context) - startTime) % cycleTime);

    }

    private void scheduleTrigger(long periodFromNowMs, final String advertiserId, final boolean on) {

        LogTag.BT_ADVERTISER_TAG.toString();
        new StringBuilder("Bluetooth Advertiser Settings handler for: ").append(periodFromNowMs).append(" ms");
        DebugLog.debug();

        // The Runnable sends a trigger message later. removeMessages in stopAll cannot cancel the
        // Runnable itself, only the messages it has already sent.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null){
                            handler.sendMessage(Message.obtain(handler, (on ? ControlMessage.BT_TRIGGER_ON.code : ControlMessage.BT_TRIGGER_OFF.code), advertiserId));
                        }
                    }
                },
                periodFromNowMs    // How many ms from now
        );
    }

    private Beacon buildBeacon(BeaconAdvertisement advertisement) {

        // major and minor default to "0" when null. 0x004C is the manufacturer id placed in the
        // iBeacon frame.
        Beacon.Builder builder = new Beacon.Builder()
                .setId1(advertisement.identifier.UUID)
                .setId2(advertisement.identifier.major == null ? "0" : advertisement.identifier.major.toString())
                .setId3(advertisement.identifier.minor == null ? "0" : advertisement.identifier.minor.toString())
                .setManufacturer(0x004C);

        // Measured power reported in the beacon for each transmit power level
        int txPower;
        switch (advertisement.power) {
            case ULTRALOW_POWER:
                txPower = -100;
                break;
            case LOW_POWER:
                txPower = -75;
                break;
            case MEDIUM_POWER:
                txPower = -66;
                break;
            case HIGH_POWER:
                txPower = -56;
                break;
            default:
                txPower = 0;
                break;
        }

        return builder
                .setTxPower(txPower)
                .setDataFields(Collections.singletonList(0L))
                .build();

    }
}
