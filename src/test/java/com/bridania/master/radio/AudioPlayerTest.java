package com.bridania.master.radio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.authentication.LoginActivity;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.SoundCloudServer;
import localserver.SpotifyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private Application app;
    private ServiceController<AudioPlayerService> service;
    private int startId;
    private ActivityController<AudioPlayerActivity> playerScreen;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("media");
        // the device's player opens any stream (Robolectric's MediaPlayer plays no sound)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        LocalServer.stop();
    }

    /** Hands the intents the app started to its one AudioPlayerService, as Android does. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!AudioPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(AudioPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void await(String what, BooleanSupplier done) throws InterruptedException {
        StartedApp.await(what, () -> {
            runServices();
            return done.getAsBoolean();
        });
    }

    private FestAudioPlayer player() {
        return ReflectionHelpers.getField(service.get(), "player");
    }

    private String playingUrl() {
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player(), "mediaPlayer");
        return shadowOf(mediaPlayer).getDataSource().equals(DataSource.toDataSource(
                "http://api.soundcloud.com/tracks/1/stream?client_id=")) ? "1" : shadowOf(mediaPlayer).getDataSource()
                .equals(DataSource.toDataSource("http://api.soundcloud.com/tracks/2/stream?client_id=")) ? "2" : "?";
    }

    private static String text(AudioPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void soundcloudPlayerListsPlaylistAndPlaysSkipsAndPauses() throws Exception {
        SoundCloudServer.addTrack("mediafest", "weekend", "Opening", 180000);
        SoundCloudServer.addTrack("mediafest", "weekend", "Encore", 240000);
        RadioActivity from = Robolectric.buildActivity(RadioActivity.class).setup().get();
        from.onClickSoundcloud(new View(from));
        AudioPlayerActivity activity = StartedApp.next(from);

        RecyclerView playlist = activity.findViewById(R.id.recycler_view);
        await("playlist listed", () -> playlist.getAdapter() != null);
        assertEquals(2, playlist.getAdapter().getItemCount());
        await("track rows laid out", () -> playlist.getChildCount() > 0);
        assertEquals("Opening", ((TextView) playlist.getChildAt(0).findViewById(R.id.track_title)).getText().toString());
        assertTrue(playlist.getChildAt(0).isShown() && playlist.getChildAt(0).getHeight() > 0);

        activity.findViewById(R.id.radio_play_pause).performClick();
        await("first track playing", () -> "Opening".equals(text(activity, R.id.track_title)));
        assertTrue(player().isPlaying());
        assertEquals("1", playingUrl());
        assertEquals("mediafest", text(activity, R.id.artist_name));

        activity.findViewById(R.id.radio_next).performClick();
        await("skipped to the next track", () -> "Encore".equals(text(activity, R.id.track_title)));
        assertEquals("2", playingUrl());

        activity.findViewById(R.id.radio_play_pause).performClick();
        await("paused", () -> !player().isPlaying());
        assertFalse(player().isPlaying());
    }

    /** Opens the Spotify player from the menu and signs in through the login screen. */
    private AudioPlayerActivity signInToSpotify() throws Exception {
        RadioActivity from = Robolectric.buildActivity(RadioActivity.class).setup().get();
        from.onClickSpotify(new View(from));
        playerScreen = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        AudioPlayerActivity activity = playerScreen.get();
        activity.findViewById(R.id.spotify_login_btn).performClick();
        Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        await("signed in", login::isFinishing);
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return activity;
    }

    private void awaitPlaylist(AudioPlayerActivity activity, int tracks) throws InterruptedException {
        await("playlist listed", () -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null);
        assertEquals(tracks, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void spotifyLoginThenPlayerListsPlaylistAndPlaysThroughSpotify() throws Exception {
        SpotifyServer.addClient("mediafest-app");
        SpotifyServer.addTrack("mediafest", "weekend", "Sunrise", "Alpha Quartet", 200000);
        SpotifyServer.addTrack("mediafest", "weekend", "Sunset", "Bravo Brass", 210000);
        AudioPlayerActivity activity = signInToSpotify();
        awaitPlaylist(activity, 2);
        assertTrue(PreferencesFactory.getFestUserPreferences().isSpotifyPremium());

        activity.findViewById(R.id.radio_play_pause).performClick();
        await("first track playing", () -> "Sunrise".equals(text(activity, R.id.track_title)));
        assertTrue(player() instanceof SpotifyAudioPlayer);
        SpotifyPlayer spotify = ReflectionHelpers.getField(player(), "spotifyPlayer");
        assertTrue(spotify.getPlaybackState().isPlaying);
        assertEquals("spotify:track:weekend1", spotify.getMetadata().currentTrack.uri);
    }

    @Test
    public void rejectedSpotifyTokenIsRefreshedAndThePlaylistLoads() throws Exception {
        SpotifyServer.addClient("mediafest-app");
        SpotifyServer.addTrack("mediafest", "weekend", "Sunrise", "Alpha Quartet", 200000);
        awaitPlaylist(signInToSpotify(), 1);
        String stale = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        SpotifyServer.expireAccessTokens();
        playerScreen.pause().stop().destroy();
        service.destroy();
        service = null;

        RadioActivity from = Robolectric.buildActivity(RadioActivity.class).setup().get();
        from.onClickSpotify(new View(from));
        AudioPlayerActivity again = StartedApp.next(from);
        await("token refreshed", () -> !stale.equals(PreferencesFactory.getFestUserPreferences().getSpotifyToken()));
        awaitPlaylist(again, 1);
    }
}
