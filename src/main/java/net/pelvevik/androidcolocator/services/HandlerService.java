package net.pelvevik.androidcolocator.services;

import android.os.Handler;

/**
 * A scanner or advertiser that listens to the server connector: it receives the control messages
 * (settings, stop, online/offline) on its own handler.
 */
public interface HandlerService extends Handler.Callback {

    /** The handler the connector sends control messages to; null until the service's thread runs. */
    Handler getHandler();

    /** Stops the service's scanning or advertising. */
    void stop();

    /** Called once when the connector has failed to reconnect for a day. */
    default void onReconnectTimeout() {
    }
}
