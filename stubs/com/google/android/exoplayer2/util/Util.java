/*
 * Stand-in for the ExoPlayer 2.0-2.4 API (com.google.android.exoplayer2), which no package registry
 * serves at a fitting version. Only the members the app calls; playback is handed on to
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** "name/version (Linux;Android release) ExoPlayerLib", the version from the package manager. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib";
    }
}
