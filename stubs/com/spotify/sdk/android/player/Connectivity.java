/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), which no package
 * registry serves. A plain stand-in: no Spotify streaming service or sound device is here; the player
 * keeps its track, playback state and position.
 */
package com.spotify.sdk.android.player;

import android.net.ConnectivityManager;

/** The network the player streams over. */
public enum Connectivity {
    OFFLINE,
    MOBILE,
    WIRELESS,
    WIRED;

    /** From a ConnectivityManager network type. */
    public static Connectivity fromNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return WIRELESS;
            case ConnectivityManager.TYPE_ETHERNET:
                return WIRED;
            default:
                return MOBILE;
        }
    }
}
