/*
 * Bridges UI code and AudioPlayerService in both directions: outgoing commands are sent as
 * startService intents whose action strings and extras name what to do, and incoming state arrives
 * as local broadcasts that one shared BroadcastReceiver unpacks and forwards to a single listener.
 * The receiver only delivers while registered, so callers are expected to call registerReceiver
 * before relying on callbacks and unRegisterReceiver when they stop listening. The registered flag
 * is the only state kept between calls and guards against registering the same receiver twice.
 */
package com.bridania.master.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Allows registration and receiving broadcasts from the AudioPlayerService
 */
public class AudioBroadcastManager {
    /**
     * Single callback target supplied at construction; every received broadcast is forwarded here
     * on the thread LocalBroadcastManager delivers on.
     */
    private AudioBroadcastManagerListener listener;
    private BroadcastReceiver receiver;
    private Context context;
    /**
     * Tracks whether the receiver's filters are currently installed, so repeated registerReceiver
     * calls become no-ops until unRegisterReceiver clears it.
     */
    private boolean registered;

    /**
     * Interface to handle broadcasts from the AudioPlayerService
     */
    public interface AudioBroadcastManagerListener {
        void onUpdateView(int trackIndex, String data, int type, String songTitle,
                          String artistName,
                          String imageURL, long duration, int position, boolean isPlaying);
        void onInitializationCheck(boolean isInitialized, int type, String data,
                                   ArrayList<Track> tracks);
        void onInitialized();
        void onUpdateCurrentPosition(int position);
        void onDestroyed();
        void onResetComplete();
        void onLoginError();
        void onPermissionError(String errorMessage);
    }

    public AudioBroadcastManager(Context context, AudioBroadcastManagerListener listener) {
        this.context = context;
        this.listener = listener;
        // One receiver instance serves all eight actions; the switch below picks the callback by
        // action string, so each action must also appear among the filters in registerReceiver to
        // ever arrive.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch(action) {
                    case "update_player_view": {

                        // Bundle getters fall back to defaults for missing keys, so an intent
                        // without "track_duration" yields 0, a missing "is_playing" yields false,
                        // and a missing "song_title" yields null.
                        Bundle bundle = intent.getExtras();
                        String songTitle = bundle.getString("song_title");
                        String artistName = bundle.getString("artist_name");
                        String imageURL = bundle.getString("album_art_url");
                        long duration = bundle.getLong("track_duration");
                        int position = bundle.getInt("current_position");
                        boolean isPlaying = bundle.getBoolean("is_playing");
                        int trackIndex = bundle.getInt("track_index");
                        String data = bundle.getString("data");
                        int type = bundle.getInt("type");

                        listener.onUpdateView(trackIndex, data, type, songTitle, artistName, imageURL,
                                duration, position, isPlaying);
                        break;
                    }
                    case "initialization_check": {
                        Bundle bundle = intent.getExtras();
                        boolean isInitialized = bundle.getBoolean("is_player_initialized");
                        // The keys read here ("player_type", "player_data") differ from those
                        // initializePlayer sends ("type", "data"), so the two sides cannot share
                        // key names.
                        int type = bundle.getInt("player_type");
                        String data = bundle.getString("player_data");
                        // Track must be Parcelable for this call to compile; a missing "playlist"
                        // entry yields null rather than an empty list.
                        ArrayList<Track> tracks = bundle.getParcelableArrayList("playlist");

                        listener.onInitializationCheck(isInitialized, type, data, tracks);
                        break;
                    }
                    case "player_initialized": {
                        listener.onInitialized();
                        break;
                    }
                    case "player_destroyed": {
                        listener.onDestroyed();
                        break;
                    }
                    case "update_current_position": {
                        Bundle bundle = intent.getExtras();
                        int position = bundle.getInt("current_position");
                        listener.onUpdateCurrentPosition(position);
                        break;
                    }
                    case "reset_complete": {
                        listener.onResetComplete();
                        break;
                    }
                    case "login_error": {
                        listener.onLoginError();
                        break;
                    }
                    case "permission_error": {
                        Bundle bundle = intent.getExtras();
                        String errorMessage = bundle.getString("error_message");
                        listener.onPermissionError(errorMessage);
                        break;
                    }
                    // Any other action is ignored without calling the listener.
                    default:
                        break;
                }
            }
        };
    }

    public void registerReceiver() {
        // Without this check a second call would add another full set of filters for the same
        // receiver.
        if (!registered) {
            // Each action gets its own IntentFilter; all eight are attached to the same receiver
            // object.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("update_player_view"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("initialization_check"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("update_current_position"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("reset_complete"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("player_initialized"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("player_destroyed"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("login_error"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    new IntentFilter("permission_error"));

            registered = true;

        }
    }

    public void unRegisterReceiver() {
        // LocalBroadcastManager removes every filter registered for this receiver in one call, so
        // all eight actions stop arriving together.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        registered = false;
    }

    public void resetPlayer() {
        // The command methods from here on differ only in action string and extras; each goes
        // through startService rather than a broadcast, so the command reaches the service by its
        // class name.
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("reset_player");
        context.startService(intent);
    }

    public void checkIfInitialized() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("check_if_initialized");
        context.startService(intent);
    }

    public void initializePlayer(boolean premium, int type, String data,
                                  ArrayList<Track> tracks) {

        // Unlike the other commands, the target component is built from the application context
        // here.
        Intent intent = new Intent(context.getApplicationContext(), AudioPlayerService.class);
        intent.setAction("start_foreground");
        Bundle bundle = new Bundle();
        // Extras are gathered in a Bundle and copied onto the intent; the playlist travels as a
        // Parcelable list, so its tracks are serialized into the intent.
        bundle.putBoolean("is_premium_user", premium);
        bundle.putInt("type", type);
        bundle.putString("data", data);
        bundle.putParcelableArrayList("playlist", tracks);
        intent.putExtras(bundle);

        context.startService(intent);
    }

    public void showNotification() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("show_notification");
        context.startService(intent);
    }


    public void removeNotification() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("remove_notification");
        context.startService(intent);
    }

    public void playNext() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("next");
        context.startService(intent);
    }

    public void playPrevious() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("prev");
        context.startService(intent);
    }

    public void play() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("play");
        context.startService(intent);
    }

    public void playTrack(int index){
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("play_track");
        Bundle bundle = new Bundle();
        // The index is passed unchanged; no range check against the playlist happens on this side.
        bundle.putInt("track_index", index);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void requestUpdatePlayerView() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("request_update_player_view");
        context.startService(intent);
    }

    public void userChangePosition(int position) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("user_change_position");
        Bundle bundle = new Bundle();
        // The same "current_position" key is used by the service's position broadcasts read above.
        bundle.putInt("current_position", position);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public void stopAndDestoryAudioPlayer() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        // The action "stop_foreground" is the counterpart of "start_foreground" sent by
        // initializePlayer.
        intent.setAction("stop_foreground");
        context.startService(intent);
    }

}
