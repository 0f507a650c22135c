package net.pelvevik.androidcolocator.timing;

import android.content.Context;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

/**
 * Provides a source of NTP time (via a TrueTime library). There is synchronisation between the
 * NTP server and the device which happens in a time window.
 */
public final class TimeSource {
    /**
     * Starting at 0 makes the first initialised read trigger a resync.
     */
    private static long lastSyncMillis = 0;

    // Get the time. If this is the first retrieval, synchronise it with an NTP server.
    // If >15mins has elapsed since the last synchronisation start a new one.
    public static long currentTime(Context context) {
        if (TrueTime.isInitialized()) {
            long time = TrueTime.now().getTime();

            // 15 * 60 * 1000 = 900000 ms. lastSyncMillis is updated before syncing, so a failing
            // sync is retried at most once per 15 minutes.
            if (lastSyncMillis + 15 * 60 * 1000 < time) {
                lastSyncMillis = time;
                // A periodic resync makes at most 3 attempts and keeps the current time on
                // failure, though the caller still blocks while it runs.
                syncTrueTime(context, false);
            }

            return time;
        } else {
            LogTag.TIMER.toString();
            DebugLog.log();
            // The first read blocks, retrying without limit until NTP succeeds, so it must not be
            // called on a thread that cannot wait.
            syncTrueTime(context, true);
            final long time = TrueTime.now().getTime();
            LogTag.TIMER.toString();
            DebugLog.log();
            lastSyncMillis = time;
            return time;
        }
    }

    // Attempt to synchronise with the NTP server until successful, giving up after 3 attempts
    // unless forced to keep trying
    private static void syncTrueTime(final Context context, final boolean foreverHack) {
        boolean initialised = false;
        int count = 0;
        long delay = 10;

        // Non-forced syncs make at most 3 attempts; a forced sync loops until success.
        while (!initialised && (foreverHack || count < 3)) {
            ++count;

            try {
                TrueTime.build()
                        .withNtpHost("time.google.com")
                        .withSharedPreferences(context)
                        .freshInitialize();
                initialised = true;
            } catch (IOException e) {
                try {
                    // An interrupt only ends this one sleep, and the loop keeps retrying.
                    Thread.sleep(delay);
                } catch (InterruptedException interruptedException) {
                    LogTag.TIMER.toString();
                    DebugLog.logError();
                }

                LogTag.TIMER.toString();
                DebugLog.log();

                // Backoff grows 20% per failure, capped at 30 s; the long cast truncates it, e.g.
                // 10, 12, 14, 16, 19 ms.
                delay = (long) Math.min(30000.0, delay * 1.2);
            }
        }
    }
}
