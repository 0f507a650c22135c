/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), which no package
 * registry serves. A plain stand-in: no Spotify streaming service or sound device is here; the player
 * keeps its track, playback state and position.
 */
package com.spotify.sdk.android.player;

/** The track the player holds. */
public class Metadata {

    public final Track currentTrack;

    Metadata(Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public static class Track {
        public final String uri;
        /** 0: the track catalogue is not reachable here, so the length is unknown. */
        public final long durationMs;

        Track(String uri, long durationMs) {
            this.uri = uri;
            this.durationMs = durationMs;
        }
    }
}
