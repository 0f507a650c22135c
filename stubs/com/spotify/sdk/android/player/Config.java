/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), which no package
 * registry serves. A plain stand-in: no Spotify streaming service or sound device is here; the player
 * keeps its track, playback state and position.
 */
package com.spotify.sdk.android.player;

import android.content.Context;

/** What a player is made with. */
public class Config {

    final String accessToken;
    final String clientId;

    public Config(Context context, String accessToken, String clientId) {
        this.accessToken = accessToken;
        this.clientId = clientId;
    }
}
