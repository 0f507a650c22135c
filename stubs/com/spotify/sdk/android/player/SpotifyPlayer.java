/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), which no package
 * registry serves. A plain stand-in: no Spotify streaming service or sound device is here; the player
 * keeps its track, playback state and position.
 */
package com.spotify.sdk.android.player;

import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the track, whether it plays, and its position, which runs on while it plays. */
public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable throwable);
    }

    private final List<NotificationCallback> notificationCallbacks = new CopyOnWriteArrayList<>();
    private final List<ConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<>();
    private String accessToken;
    private Connectivity connectivity = Connectivity.OFFLINE;
    private Metadata.Track track;
    private boolean playing;
    private long positionMs;
    private long positionSetAt;

    SpotifyPlayer(Config config) {
        accessToken = config.accessToken;
    }

    /** A token is taken as a login; without one the login fails. */
    public boolean login(String token) {
        accessToken = token;
        for (ConnectionStateCallback callback : connectionStateCallbacks) {
            if (token != null && !token.isEmpty()) {
                callback.onLoggedIn();
            } else {
                callback.onLoginFailed(Error.kSpErrorNotLoggedIn);
            }
        }
        return true;
    }

    public void setConnectivityStatus(OperationCallback callback, Connectivity connectivity) {
        this.connectivity = connectivity;
        callback.onSuccess();
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionStateCallbacks.add(callback);
    }

    /** Plays uri from positionMs (index picks a track of a list; one track is kept here). */
    public synchronized void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        track = new Metadata.Track(uri, 0);
        setPosition(positionMs);
        playing = true;
        callback.onSuccess();
        notifyEvent(PlayerEvent.kSpPlaybackNotifyTrackChanged);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    public synchronized void pause(OperationCallback callback) {
        setPosition(currentPosition());
        playing = false;
        callback.onSuccess();
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
    }

    public synchronized void resume(OperationCallback callback) {
        if (track == null) {
            callback.onError(Error.kSpErrorFailed);
            return;
        }
        setPosition(currentPosition());
        playing = true;
        callback.onSuccess();
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    public synchronized void seekToPosition(OperationCallback callback, int positionMs) {
        setPosition(positionMs);
        callback.onSuccess();
    }

    public synchronized PlaybackState getPlaybackState() {
        return new PlaybackState(playing, currentPosition());
    }

    public synchronized Metadata getMetadata() {
        return new Metadata(track);
    }

    synchronized void release() {
        playing = false;
        track = null;
        notificationCallbacks.clear();
        connectionStateCallbacks.clear();
    }

    private void setPosition(long position) {
        positionMs = position;
        positionSetAt = SystemClock.elapsedRealtime();
    }

    private long currentPosition() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - positionSetAt : positionMs;
    }

    private void notifyEvent(PlayerEvent event) {
        for (NotificationCallback callback : notificationCallbacks) {
            callback.onPlaybackEvent(event);
        }
    }
}
