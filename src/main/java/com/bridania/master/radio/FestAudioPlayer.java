/*
 * Base class for the playback engines that AudioPlayerService picks between. Subclasses implement
 * the controls and report readiness, song end and errors through AudioPlayerListener. The playing
 * flag is kept here, and isPlaying returns whatever a subclass last passed to setIsPlaying.
 */
package com.bridania.master.radio;

import android.content.Context;

public abstract class FestAudioPlayer {

    private boolean playing;

    public abstract void pause();
    public abstract void destroy();
    public abstract void play(String url);
    public abstract void playTrack(String trackId);
    public abstract void lowerVolume();
    public abstract void raiseVolume();
    public abstract void resume();
    public abstract void updateTrackPosition(int position);
    public abstract long getPlayingTrackDuration();
    public abstract int getCurrentPosition();
    public abstract void initializePlayer(Context context, AudioPlayerListener audioPlayerListener);

    public void setIsPlaying(boolean isPlaying){
        playing = isPlaying;
    }

    public boolean isPlaying(){
        return playing;
    }

    /**
     * Implemented by AudioPlayerService, which passes itself in through initializePlayer.
     */
    public interface AudioPlayerListener {

        void onInitialized();

        void onSongEnd();

        void onLoginError();

        void onPermissionError(String message);
    }
}
