package net.pelvevik.androidcolocator.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.pelvevik.androidcolocator.timing.DebugLog;

/**
 * Hears the device enter and leave doze. On leaving it while offline, a reconnect is scheduled
 * unless one is pending already.
 */
final class DeviceIdleReceiver extends BroadcastReceiver {

    private final ServerConnector connector;

    DeviceIdleReceiver(ServerConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !connector.powerManager.isDeviceIdleMode()
                && !connector.connected && connector.reconnector != null && !connector.reconnector.reconnectPending) {
            connector.reconnector.scheduleReconnect();
        }
    }
}
