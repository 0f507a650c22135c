/*
 * Stand-in for aacdecoder (com.spoledge.aacdecoder), which no package registry serves. MultiPlayer
 * reads the stream and reports its start, ICY metadata and stop; there is no sound device here, so
 * the audio bytes are read and not decoded.
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

/** What MultiPlayer reports, on its own thread. */
public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
