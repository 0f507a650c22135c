/*
 * Stand-in for the ExoPlayer 2.0-2.4 API (com.google.android.exoplayer2), which no package registry
 * serves at a fitting version. Only the members the app calls; playback is handed on to
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveVideoTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
