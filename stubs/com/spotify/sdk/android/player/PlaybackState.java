/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), which no package
 * registry serves. A plain stand-in: no Spotify streaming service or sound device is here; the player
 * keeps its track, playback state and position.
 */
package com.spotify.sdk.android.player;

/** Whether the player plays, and where it is in the track. */
public class PlaybackState {

    public final boolean isPlaying;
    public final long positionMs;

    PlaybackState(boolean isPlaying, long positionMs) {
        this.isPlaying = isPlaying;
        this.positionMs = positionMs;
    }
}
