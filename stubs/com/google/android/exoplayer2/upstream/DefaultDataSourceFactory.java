/*
 * Stand-in for the ExoPlayer 2.0-2.4 API (com.google.android.exoplayer2), which no package registry
 * serves at a fitting version. Only the members the app calls; playback is handed on to
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Reads media over HTTP (and from local files) with the given user agent. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent,
            TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
