/*
 * Retries a ServerConnector's connection with a growing delay. scheduleReconnect posts the retry
 * on a Handler while the delay is under two seconds, and otherwise sets a wakeup alarm whose
 * broadcast reaches the receiver registered in the constructor. Both paths clear reconnectPending
 * and call controller.connect(). cancelReconnect removes both kinds of pending retry. After a day
 * of failures the receiver notifies the connector's listeners once.
 */
package net.pelvevik.androidcolocator.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.services.HandlerService;
import net.pelvevik.androidcolocator.timing.Actions;
import net.pelvevik.androidcolocator.timing.DebugLog;
import net.pelvevik.androidcolocator.timing.LogTag;

public final class Reconnector {
    final ServerConnector controller;
    final Handler handler;
    /**
     * Set once listeners have been told of the reconnect timeout, so they are told only one time.
     */
    boolean expired = false;
    boolean reconnectPending = false;
    private final Context context;
    private final AlarmManager alarmManager;
    private final ReconnectReceiver receiver;
    /**
     * Wall-clock milliseconds of the first failure; null until the first retry is scheduled.
     */
    Long firstFailureTime;
    /**
     * Milliseconds before the next retry, multiplied by 1.2 after each schedule and truncated to
     * int: 1000, 1200, 1440, 1728, then 2073. So the first four retries use the handler and later
     * ones use the alarm.
     */
    int backoffDelay = 1000;

    Reconnector(ServerConnector controller, Context context) {
        this.controller = controller;
        this.context = context;
        // The no-argument Handler binds to the looper of the constructing thread, so this
        // constructor must run on a thread that has a Looper.
        this.handler = new Handler();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.receiver = new ReconnectReceiver();
        // Passes RECEIVER_NOT_EXPORTED on newer platforms so that only this app's broadcasts reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver,
                    new IntentFilter(Actions.ACTION_RECONNECT.toString()), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver,
                    new IntentFilter(Actions.ACTION_RECONNECT.toString()));
        }
    }

    final void scheduleReconnect() {
        LogTag.RECONN_TAG.toString();
        DebugLog.log();

        if (firstFailureTime == null) {
            firstFailureTime = System.currentTimeMillis();
        }

        this.reconnectPending = true;

        // short delays run on the handler, longer ones use an alarm
        if (backoffDelay < 2000) {
            // If the looper thread has died, a posted runnable would never run, so even a short
            // delay falls through to the alarm path.
            boolean handlerUsable = handler != null && handler.getLooper() != null
                    && handler.getLooper().getThread().isAlive();
            if (!handlerUsable) {
                LogTag.RECONN_TAG.toString();
                DebugLog.log();
            }

            if (handlerUsable) {
                LogTag.RECONN_TAG.toString();
                new StringBuilder("Setting handler postDelayed for: ").append(backoffDelay);
                DebugLog.log();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        reconnectPending = false;
                        controller.connect();
                    }
                }, backoffDelay);
                // The cap of 3.6E06 ms keeps the delay at one hour or less.
                backoffDelay = (int) Math.min(backoffDelay * 1.2F, 3.6E06F);
                return;
            }
        }

        LogTag.RECONN_TAG.toString();
        new StringBuilder("Setting reconnect alarm for ").append(backoffDelay);
        DebugLog.log();

        Intent intent = new Intent(Actions.ACTION_RECONNECT.toString());
        // The same action and request code 0 on every call yield one shared PendingIntent, so a
        // new alarm replaces any earlier pending one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + backoffDelay, pendingIntent);

        backoffDelay = (int) Math.min(backoffDelay * 1.2F, 3.6E06F);
    }

    public final void cancelReconnect() {
        LogTag.RECONN_TAG.toString();
        DebugLog.log();
        if (alarmManager != null) {
            Intent intent = new Intent(Actions.ACTION_RECONNECT.toString());
            // Builds a PendingIntent that matches the one scheduled, which is needed for cancel to
            // find the alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }

        if (handler != null) {
            // The null token removes every pending callback on this handler, including the delayed
            // reconnect runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private final class ReconnectReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            LogTag.RECONN_TAG.toString();
            DebugLog.log();
            // Runs connect on the handler's thread, as the short-delay path does.
            handler.post(new Runnable() {
                public void run() {
                    reconnectPending = false;
                    controller.connect();
                }
            });

            LogTag.RECONN_TAG.toString();
            new StringBuilder("Delay ").append(backoffDelay);
            DebugLog.log();

            // Covers a broadcast that arrives when no failure time has been recorded yet.
            if (firstFailureTime == null) {
                LogTag.RECONN_TAG.toString();
                DebugLog.log();
                firstFailureTime = System.currentTimeMillis();
            }

            // tell the listeners once, after a day of failed reconnect attempts
            if (!expired && System.currentTimeMillis() - firstFailureTime >
                    86400000L) {
                for (HandlerService listener : controller.listeners) {
                    listener.onReconnectTimeout();
                }
                expired = true;
            }
        }
    }
}
