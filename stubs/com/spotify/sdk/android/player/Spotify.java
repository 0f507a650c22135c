/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), which no package
 * registry serves. A plain stand-in: no Spotify streaming service or sound device is here; the player
 * keeps its track, playback state and position.
 */
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Makes one player per owner; the observer hears of it on the main thread, after getPlayer returns. */
public final class Spotify {

    private static final Map<Object, SpotifyPlayer> players = new HashMap<>();

    private Spotify() {
    }

    public static synchronized SpotifyPlayer getPlayer(Config config, Object owner,
            final SpotifyPlayer.InitializationObserver observer) {
        final SpotifyPlayer player = new SpotifyPlayer(config);
        players.put(owner, player);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialized(player);
            }
        });
        return player;
    }

    public static synchronized void destroyPlayer(Object owner) {
        SpotifyPlayer player = players.remove(owner);
        if (player != null) {
            player.release();
        }
    }
}
