/*
 * Runs radio playback as a started service: other components send action strings through
 * onStartCommand, and the service answers with local broadcasts such as "update_player_view" and
 * "update_current_position". A "start_foreground" intent has to come first, because it stores the
 * premium flag, player type, data and playlist, and loadPlayer then builds a FestAudioPlayer. That
 * player reports back through the AudioPlayerListener callbacks below. mPlaylist and
 * currentTrackIndex are shared by the playback, notification and view-update code. The
 * notification's buttons send "prev", "play", "next" and "stop_foreground" back into this same
 * service, and audio focus changes pause playback or change its volume.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.util.NotificationChannelUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;

public class AudioPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, FestAudioPlayer.AudioPlayerListener {

    public static final String TAG = AudioPlayerService.class.getSimpleName();
    /**
     * Every startForeground call uses this one id, so each call replaces the current notification
     * instead of adding another.
     */
    public static final int FOREGROUND_SERVICE = 101;

    private FestAudioPlayer player;
    /**
     * Set only by the onInitialized callback and cleared by resetPlayer; "start_foreground" reads
     * it to decide between building a new player and just re-announcing the existing one.
     */
    private boolean initialized = false;
    private boolean premiumUser;
    /**
     * Index into mPlaylist; playTrackAt, "play" and updateViews use it without a range check, so
     * callers must keep it inside the list.
     */
    private int currentTrackIndex;
    public ArrayList<Track> mPlaylist;
    /**
     * Set by the first timer run and never cleared, so later startDurationTimer calls do not start
     * a second polling loop.
     */
    private boolean durationTimerRunning = false;
    private int playerType;
    private String playerData;
    /**
     * showNotification does nothing until "show_notification" sets this; removeNotification clears
     * it again.
     */
    private boolean notificationVisible = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Uses the SpotifyAudioPlayer only for type 0 with a premium user and the StandardAudioPlayer
     * in every other case. Passing this service as the listener routes onInitialized, onSongEnd
     * and the error callbacks back here.
     */
    public void loadPlayer() {
        // Player type 0 is the Spotify player
        if (playerType == 0 && isPremiumUser()) {
            player = new SpotifyAudioPlayer();
        } else {
            player = new StandardAudioPlayer();
        }
        player.initializePlayer(getApplicationContext(), this);
    }

    /**
     * Show a notification with opening the player as its content intent.
     */
    public void showNotification(final String title, final String artist, final String thumbnailUrl, boolean isPlaying) {

        // This early return keeps track changes from bringing back a notification the user
        // removed.
        if (!notificationVisible) {
            return;
        }

        try {
            final RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.radio_player_notification_layout);
            final RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.radio_player_notification_expanded_layout);

            // The content intent carries the type and data so the activity can rebuild the same
            // player. FLAG_ACTIVITY_NEW_TASK is needed because a service is not an activity
            // context, and SINGLE_TOP reuses the activity if it is already on top.
            Intent notificationIntent = new Intent(this, AudioPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", playerType);
            bundle.putString("data", playerData);
            notificationIntent.putExtras(bundle);
            notificationIntent.setAction("main");//A string containing the action name
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent openIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // All four service PendingIntents use request code 0. They still stay separate because
            // their actions differ, and each one is delivered to onStartCommand under its action
            // name.
            Intent prevIntent = new Intent(this, getClass());
            prevIntent.setAction("prev");
            PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0,
                    prevIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent playIntent = new Intent(this, getClass());
            playIntent.setAction("play");
            PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                    playIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent nextIntent = new Intent(this, getClass());
            nextIntent.setAction("next");
            PendingIntent pendingNextIntent = PendingIntent.getService(this, 0,
                    nextIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent stopForegroundIntent = new Intent(this, getClass());
            stopForegroundIntent.setAction("stop_foreground");
            PendingIntent pendingStopForegroundIntent = PendingIntent.getService(this, 0,
                    stopForegroundIntent, PendingIntent.FLAG_IMMUTABLE);


            collapsedView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
            expandedView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);

            // On the last track the next button gets the "_s" drawable and no click intent, so
            // tapping it does nothing. For example, with 3 tracks and index 2 the button is inert.
            if (getCurrentTrackIndex() == mPlaylist.size() - 1) {
                collapsedView.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn_s);
                expandedView.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn_s);
            } else {
                collapsedView.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn);
                expandedView.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn);
                collapsedView.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
                expandedView.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
            }
            // Previous is disabled in the same way on the first track and in limited playback,
            // which matches the "prev" action only stepping back when the index is above 0.
            if (getCurrentTrackIndex() == 0 || isLimitedPlayback()) {
                collapsedView.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn_s);
                expandedView.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn_s);
            } else {
                collapsedView.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn);
                expandedView.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn);
                collapsedView.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
                expandedView.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
            }
            collapsedView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStopForegroundIntent);
            expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStopForegroundIntent);

            if (isPlaying) {
                collapsedView.setImageViewResource(R.id.status_bar_play, R.drawable.radio_pause_btn);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.radio_pause_btn);
            } else {
                collapsedView.setImageViewResource(R.id.status_bar_play, R.drawable.radio_play_btn);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.radio_play_btn);
            }

            collapsedView.setTextViewText(R.id.status_bar_track_name, title);
            expandedView.setTextViewText(R.id.status_bar_track_name, title);
            collapsedView.setTextViewText(R.id.status_bar_artist_name, artist);
            expandedView.setTextViewText(R.id.status_bar_artist_name, artist);

            NotificationChannelUtils.createNotificationChannel(this, getString(R.string.playback_channel_id), getString(R.string.playback_channel_name), false, false, NotificationManagerCompat.IMPORTANCE_LOW);

            final Notification notification = new NotificationCompat.Builder(this, "playback")
                    .setContent(collapsedView)
                    .setCustomBigContentView(expandedView)
                    .setSmallIcon(R.drawable.status_bar_audio_ic)
                    .setContentIntent(openIntent)
                    .setAutoCancel(true)
                    .build();

            // Plain assignment leaves FLAG_ONGOING_EVENT as the only flag, so the notification
            // cannot be swiped away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            // Posts or updates the notification under FOREGROUND_SERVICE and keeps the service in
            // the foreground while it plays.
            startForeground(FOREGROUND_SERVICE, notification);

            if (!thumbnailUrl.isEmpty()) {
                // The target writes the loaded bitmap into the same RemoteViews and posts the
                // notification again under the same id, so the art appears after the text version
                // is already shown. If loading fails, the notification simply stays without art.
                Target mTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        collapsedView.setImageViewBitmap(R.id.status_bar_album_art, bitmap);
                        expandedView.setImageViewBitmap(R.id.status_bar_album_art, bitmap);

                        startForeground(FOREGROUND_SERVICE, notification);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };


                Picasso.with(this)
                        .load(thumbnailUrl)
                        .placeholder(R.drawable.album_default)
                        .into(mTarget);
            }
        } catch (Exception e) {
            // Any failure while building the notification is printed and swallowed, so playback
            // goes on without it.
            e.printStackTrace();
        }
    }

    /**
     * True for type 0 without premium. This mode disables the previous button, wraps the playlist
     * with a shuffle at its end, and pauses rather than auto-advancing when a song ends.
     */
    private boolean isLimitedPlayback() {
        return playerType == 0 && !isPremiumUser();
    }

    /**
     * Gives up when there is no playlist or audio focus is refused. Otherwise it sets the index,
     * makes sure the position timer runs, starts the track by trackUri for premium type 0 and by
     * streamUrl for everything else, then logs the listen and refreshes the notification and any
     * listening views.
     */
    private void playTrackAt(int trackIndex) {
        if (mPlaylist == null) {
            return;
        }

        int audioFocusResult = requestAudioFocus2();

        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            return;
        }

        currentTrackIndex = trackIndex;

        startDurationTimer();

        if (playerType == 0 && isPremiumUser()) {
            player.playTrack(mPlaylist.get(currentTrackIndex).trackUri);
        } else {
            String url = mPlaylist.get(currentTrackIndex).streamUrl;
            player.playTrack(url);
        }
        Track track = mPlaylist.get(getCurrentTrackIndex());
        sendListenedEvent(track.artist, track.title);
        showNotification(track.title, track.artist, track.thumbnail, player.isPlaying());
        updateViews();

    }

    /**
     * Steps forward while there is a next track. For example, with 5 tracks, index 2 becomes 3 and
     * that track plays. At index 4, limited playback shuffles the list and restarts at 0, while
     * other modes stay on the last track and do nothing.
     */
    private void playNextTrack() {
        if (mPlaylist == null) {
            return;
        }

        if (currentTrackIndex < mPlaylist.size() - 1) {
            currentTrackIndex++;
            playTrackAt(currentTrackIndex);
        } else if (currentTrackIndex == mPlaylist.size() - 1) {
            if (isLimitedPlayback()) {
                currentTrackIndex = 0;
                Collections.shuffle(mPlaylist);
                playTrackAt(currentTrackIndex);
            }
        }
    }

    /**
     * Pauses before the playlist check, so the player is paused even when no playlist is loaded;
     * the notification and views are only refreshed when there is one.
     */
    private void pausePlayback() {
        player.pause();
        if (mPlaylist == null) {
            return;
        }
        Track track = mPlaylist.get(getCurrentTrackIndex());
        showNotification(track.title, track.artist, track.thumbnail, player.isPlaying());
        updateViews();
    }

    /**
     * Registers this service as the focus listener for the music stream with a lasting gain; the
     * result is AUDIOFOCUS_REQUEST_GRANTED or AUDIOFOCUS_REQUEST_FAILED.
     */
    private int requestAudioFocus2() {
        return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Logs one radio "listened" analytics event whose label joins the artist and title as "artist
     * - title".
     */
    private void sendListenedEvent(String artist, String title) {
        AnalyticsManagerVersion4.trackEvent(
                this,
                getString(R.string.analytics_category_radio),
                getString(R.string.analytics_action_listened),
                artist + " - " + title
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system can restart the service with a null intent; nothing is
        // stored in that case, so the restart does nothing.
        if (intent == null) {
            return START_STICKY;
        }
        switch (intent.getAction()) {
            case "start_foreground":
                // Stores the session setup from the extras; premium defaults to false when the
                // extra is missing.
                premiumUser = intent.getExtras().getBoolean("is_premium_user", false);
                playerType = intent.getExtras().getInt("type");
                playerData = intent.getExtras().getString("data");
                mPlaylist = intent.getExtras().getParcelableArrayList("playlist");

                // A second "start_foreground" after initialization keeps the existing player and
                // only re-sends "player_initialized", so the caller can carry on.
                if (!initialized) {
                    loadPlayer();
                } else {
                    broadcastPlayerInitialized();
                }
                break;
            case "prev":
                // The broadcast goes out before the index check, so listeners hear "prev" even
                // when the current track is the first one.
                Intent prevIntent = new Intent("prev");
                LocalBroadcastManager.getInstance(this).sendBroadcast(prevIntent);

                if (currentTrackIndex > 0) {
                    currentTrackIndex--;
                    playTrackAt(currentTrackIndex);
                }
                break;
            case "play":

                // Unlike playTrackAt, this calls player.play on the current track and does not
                // change the index, so it restarts the track the user was on.
                Intent playIntent = new Intent("play");
                LocalBroadcastManager.getInstance(this).sendBroadcast(playIntent);

                if (mPlaylist == null) {
                    return START_STICKY;
                }

                int audioFocusResult = requestAudioFocus2();

                if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    return START_STICKY;
                }
                if (playerType == 0 && isPremiumUser()) {
                    player.play(mPlaylist.get(getCurrentTrackIndex()).trackUri);
                } else {
                    player.play(mPlaylist.get(getCurrentTrackIndex()).streamUrl);
                }
                startDurationTimer();
                Track track2 = mPlaylist.get(getCurrentTrackIndex());
                sendListenedEvent(track2.artist, track2.title);
                showNotification(track2.title, track2.artist, track2.thumbnail, player.isPlaying());
                updateViews();
                break;
            case "next":
                // The broadcast goes out before playNextTrack, which may do nothing on the last
                // track.
                Intent nextIntent = new Intent("next");
                LocalBroadcastManager.getInstance(this).sendBroadcast(nextIntent);
                playNextTrack();
                break;
            case "request_update_player_view":
                updateViews();
                break;
            case "play_track":
                // The index comes straight from the caller and is passed to playTrackAt without a
                // bounds check.
                int trackIndex = intent.getExtras().getInt("track_index");
                playTrackAt(trackIndex);
                break;
            case "check_if_initialized":
                // Sends the whole stored state back, so a reopened screen can restore the player
                // type, premium flag, data and playlist without starting a new session.
                Intent initializationCheck = new Intent("initialization_check");

                Bundle bundle = new Bundle();
                bundle.putBoolean("is_player_initialized", initialized);
                bundle.putInt("player_type", playerType);
                bundle.putBoolean("is_premium_user", premiumUser);
                bundle.putString("player_data", playerData);
                bundle.putParcelableArrayList("playlist", mPlaylist);
                initializationCheck.putExtras(bundle);
                LocalBroadcastManager.getInstance(this).sendBroadcast(initializationCheck);

                break;
            case "update_playlist":
                // Replaces the list only; currentTrackIndex is kept, so it must still point inside
                // the new list.
                mPlaylist = intent.getExtras().getParcelableArrayList("playlist");
                break;
            case "user_change_position":
                // Seeks the player, then echoes the new position so position listeners update
                // right away instead of waiting for the timer.
                int currentPosition = intent.getExtras().getInt("current_position");
                player.updateTrackPosition(currentPosition);

                Intent currentPositionIntent = new Intent("update_current_position");

                Bundle currentPositionBundle = new Bundle();
                currentPositionBundle.putInt("current_position", currentPosition);
                currentPositionIntent.putExtras(currentPositionBundle);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(currentPositionIntent);
                break;
            case "reset_player":
                // "reset_complete" is sent after resetPlayer has already called stopSelf.
                resetPlayer();
                Intent resetIntent = new Intent("reset_complete");
                LocalBroadcastManager.getInstance(this).sendBroadcast(resetIntent);
                break;
            case "show_notification":
                // The flag is set before building, because showNotification returns early while it
                // is false.
                notificationVisible = true;
                if (mPlaylist != null) {
                    Track track3 = mPlaylist.get(getCurrentTrackIndex());
                    showNotification(track3.title, track3.artist, track3.thumbnail, player.isPlaying());
                }
                break;
            case "remove_notification":
                removeNotification();
                break;
            case "stop_foreground":
                // Sent by the notification's collapse button; it tears down the whole service, not
                // just the notification.
                destroyService();
                break;
        }


        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started through intents and does not offer
        // binding.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Broadcasts a snapshot of the current track and player state. It is skipped until loadPlayer
     * has created a player, because isPlaying and getCurrentPosition need one.
     */
    public void updateViews() {
        if (player == null) {
            return;
        }
        Track track = mPlaylist.get(getCurrentTrackIndex());

        Intent updatePlayerView = new Intent("update_player_view");

        Bundle updatePlayerViewBundle = new Bundle();
        updatePlayerViewBundle.putString("album_art_url", track.albumArt);
        updatePlayerViewBundle.putString("song_title", track.title);
        updatePlayerViewBundle.putString("artist_name", track.artist);
        updatePlayerViewBundle.putInt("track_index", getCurrentTrackIndex());
        updatePlayerViewBundle.putBoolean("is_playing", player.isPlaying());
        updatePlayerViewBundle.putLong("track_duration", track.duration);
        updatePlayerViewBundle.putInt("current_position", player.getCurrentPosition());
        updatePlayerViewBundle.putString("data", playerData);
        updatePlayerViewBundle.putInt("type", playerType);
        updatePlayerView.putExtras(updatePlayerViewBundle);

        LocalBroadcastManager.getInstance(this).sendBroadcast(updatePlayerView);
    }

    private void broadcastPlayerInitialized() {
        Intent playerInitialized = new Intent("player_initialized");

        // Tells the UI that the player can now take commands; it comes from onInitialized and from
        // a repeated "start_foreground".
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(playerInitialized);
    }

    public void removeNotification() {
        notificationVisible = false;
        // Removes the notification and leaves foreground mode, but the service and playback keep
        // running.
        stopForeground(true);
    }

    public void destroyService() {
        // The broadcast is sent first because resetPlayer ends with stopSelf.
        Intent playerDestroyed = new Intent("player_destroyed");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(playerDestroyed);

        resetPlayer();
    }

    /**
     * Clears initialized so the next "start_foreground" builds a new player, drops the playlist,
     * destroys the current player, then removes the notification and stops the service.
     */
    private void resetPlayer() {
        // Reset flags, data and player state
        initialized = false;
        mPlaylist = null;
        if (player != null) {
            player.destroy();
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * The Handler uses the looper of the thread that calls this method, the main thread when
     * called from onStartCommand. The runnable posts itself again every 250 ms, about four runs a
     * second, and only broadcasts the position while the player reports that it is playing.
     */
    public void startDurationTimer() {
        if (durationTimerRunning) {
            return;
        }

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                durationTimerRunning = true;
                if (player.isPlaying()) {
                    int currentPosition = player.getCurrentPosition();

                    Intent currentPositionIntent = new Intent("update_current_position");

                    Bundle currentPositionBundle = new Bundle();
                    currentPositionBundle.putInt("current_position", currentPosition);
                    currentPositionIntent.putExtras(currentPositionBundle);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(currentPositionIntent);
                }
                handler.postDelayed(this, 250);
            }
        });
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public int getCurrentTrackIndex() {
        return currentTrackIndex;
    }

    //AudioPlayerListener methods
    @Override
    public void onInitialized() {
        // Marks the player as ready so later "start_foreground" intents reuse it and
        // "check_if_initialized" reports true.
        initialized = true;
        broadcastPlayerInitialized();
    }

    @Override
    public void onSongEnd() {
        // In normal mode a finished song moves on through playNextTrack. In limited mode playback
        // pauses and the index only moves forward: for example, at index 1 of 4 it becomes 2, the
        // notification and views show that track, and the position is broadcast as 0, but nothing
        // plays until "play" arrives.
        if (!isLimitedPlayback()) {
            playNextTrack();
        } else {
            pausePlayback();
            if (mPlaylist != null && currentTrackIndex < mPlaylist.size() - 1) {
                currentTrackIndex++;
                Track track4 = mPlaylist.get(getCurrentTrackIndex());
                showNotification(track4.title, track4.artist, track4.thumbnail, player.isPlaying());
                updateViews();
                Intent currentPositionIntent = new Intent("update_current_position");

                Bundle currentPositionBundle = new Bundle();
                currentPositionBundle.putInt("current_position", 0);
                currentPositionIntent.putExtras(currentPositionBundle);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(currentPositionIntent);
            }
        }
    }

    @Override
    public void onLoginError() {
        // Tears down the service first, then sends "login_error" so the UI can react.
        destroyService();
        Intent loginError = new Intent("login_error");

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(loginError);
    }

    @Override
    public void onPermissionError(String errorMessage) {
        // Only relays the message in a "permission_error" broadcast; the player and service stay
        // as they are.
        Intent permissionError = new Intent("permission_error");

        Bundle permissionErrorBundle = new Bundle();
        permissionErrorBundle.putString("error_message", errorMessage);
        permissionError.putExtras(permissionErrorBundle);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(permissionError);
    }

    //AudioManager.OnAudioFocusChangeListener
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Regaining focus raises the volume again after ducking, a full or short loss pauses, and
        // ducking lowers the volume. Focus values not listed here are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                player.raiseVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                player.lowerVolume();
                break;
        }
    }
}
