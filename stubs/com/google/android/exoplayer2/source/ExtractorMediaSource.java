/*
 * Stand-in for the ExoPlayer 2.0-2.4 API (com.google.android.exoplayer2), which no package registry
 * serves at a fitting version. Only the members the app calls; playback is handed on to
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/** A media file or stream at a Uri. */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    /** The user agent of a DefaultDataSourceFactory, else null. */
    public String getUserAgent() {
        return dataSourceFactory instanceof DefaultDataSourceFactory
                ? ((DefaultDataSourceFactory) dataSourceFactory).getUserAgent() : null;
    }

    /** Load errors; MediaPlayer reports them to the player here. */
    public interface EventListener {
    }
}
