package net.pelvevik.androidcolocator.timing;

import android.util.Log;

/**
 * Log levels of the CoLocator library, as android.util.Log priorities.
 */
public final class LogLevel {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int CONCISE = Log.DEBUG;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARNING = Log.WARN;
    public static final int ERROR = Log.ERROR;

    private LogLevel() {
    }
}
