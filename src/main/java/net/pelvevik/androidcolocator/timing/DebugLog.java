package net.pelvevik.androidcolocator.timing;

import android.util.Log;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Debug logging of the CoLocator library. The calls carry no message; while debugging is enabled
 * ({@link CoLocator#setDebugging(boolean)}) each one logs the place it was called from.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log() {
        write(Log.DEBUG);
    }

    public static void debug() {
        write(Log.DEBUG);
    }

    public static void error() {
        write(Log.ERROR);
    }

    public static void logError() {
        write(Log.ERROR);
    }

    public static void logException() {
        write(Log.ERROR);
    }

    private static void write(int priority) {
        if (CoLocator.isDebugging()) {
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            Log.println(priority, LogTag.COLO_TAG.toString(), caller.getClassName() + "." + caller.getMethodName()
                    + ":" + caller.getLineNumber());
        }
    }
}
