/*
 * Stand-in for the ExoPlayer 2.0-2.4 API (com.google.android.exoplayer2), which no package registry
 * serves at a fitting version. Only the members the app calls; playback is handed on to
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
