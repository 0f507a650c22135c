package net.pelvevik.androidcolocator.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Collections;

import net.pelvevik.androidcolocator.connection.ServerConnector;

/**
 * The service that runs the CoLocator library: it owns the server connector thread, which connects
 * to the server and starts the scanners. Started and bound by {@link net.pelvevik.androidcolocator.CoLocator}.
 */
public class CoLocatorService extends Service {

    public ServerConnector connector;
    private final IBinder binder = new LocalBinder();

    /** The in-process binder handed to the CoLocator's connection. */
    public final class LocalBinder extends Binder {
        public final CoLocatorService service = CoLocatorService.this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connector = new ServerConnector(getApplicationContext(), this);
        connector.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Keeps the alias for every (re)connection, and sends it now if the connector is online. */
    public void setAlias(final String key, final String value) {
        connector.aliases.put(key, value);
        if (connector.connected && connector.handler != null) {
            connector.handler.post(new Runnable() {
                @Override
                public void run() {
                    connector.sendAliases(Collections.singletonMap(key, value));
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        connector.quit();
        if (connector.reconnector != null) {
            connector.reconnector.cancelReconnect();
        }
        if (connector.socket != null) {
            connector.socket.disconnect();
        }
        super.onDestroy();
    }
}
