package com.bridania.master.radio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.playlist.PlaylistListActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.authentication.LoginActivity;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;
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
        // the default package's playlists, whose tracks the SoundCloud and Spotify stand-ins read from their files
        app = StartedApp.reset();
        LocalServer.start();
        StartedApp.runPackageService(app);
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
        AudioPlayerActivity activity = StartedApp.tapTile(StartedApp.landing(), R.string.soundcloud);

        RecyclerView playlist = activity.findViewById(R.id.recycler_view);
        await("playlist listed", () -> playlist.getAdapter() != null);
        assertEquals(2, playlist.getAdapter().getItemCount());
        await("track rows laid out", () -> playlist.getChildCount() > 0);
        assertEquals("Gates Open", ((TextView) playlist.getChildAt(0).findViewById(R.id.track_title)).getText().toString());
        assertTrue(playlist.getChildAt(0).isShown() && playlist.getChildAt(0).getHeight() > 0);
        assertEquals("both tracks' rows show under the controls", 2, playlist.getChildCount());

        activity.findViewById(R.id.radio_play_pause).performClick();
        await("first track playing", () -> "Gates Open".equals(text(activity, R.id.track_title)));
        assertTrue(player().isPlaying());
        assertEquals("1", playingUrl());
        assertEquals("localfest", text(activity, R.id.artist_name));

        activity.findViewById(R.id.radio_next).performClick();
        await("skipped to the next track", () -> "Harbour Nights".equals(text(activity, R.id.track_title)));
        assertEquals("2", playingUrl());

        activity.findViewById(R.id.radio_play_pause).performClick();
        await("paused", () -> !player().isPlaying());
        assertFalse(player().isPlaying());
    }

    /** Opens the Spotify player with the intent a tap started and signs in through the login screen. */
    private AudioPlayerActivity signInToSpotify(Intent player) throws Exception {
        playerScreen = Robolectric.buildActivity(AudioPlayerActivity.class, player).setup();
        AudioPlayerActivity activity = playerScreen.get();
        assertTrue("the close arrow can be tapped", activity.findViewById(R.id.down).getHeight() > 0);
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
        Activity landing = StartedApp.landing();
        StartedApp.tile(landing, R.string.spotify).performClick();
        AudioPlayerActivity activity = signInToSpotify(shadowOf(landing).getNextStartedActivity());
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
    public void spotifyLoginKeepsTheAccountsEmail() throws Exception {
        Activity landing = StartedApp.landing();
        StartedApp.tile(landing, R.string.spotify).performClick();
        awaitPlaylist(signInToSpotify(shadowOf(landing).getNextStartedActivity()), 2);
        assertEquals("festfan@example.com", app.getSharedPreferences("FestUserPreferences", Application.MODE_PRIVATE)
                .getString("_FUP_PREF_007", null));
    }

    @Test
    public void rejectedSpotifyTokenIsRefreshedAndThePlaylistLoads() throws Exception {
        Activity landing = StartedApp.landing();
        StartedApp.tile(landing, R.string.spotify).performClick();
        awaitPlaylist(signInToSpotify(shadowOf(landing).getNextStartedActivity()), 2);
        String stale = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        SpotifyServer.expireAccessTokens();
        playerScreen.pause().stop().destroy();
        service.destroy();
        service = null;

        AudioPlayerActivity again = StartedApp.tapTile(landing, R.string.spotify);
        await("token refreshed", () -> !stale.equals(PreferencesFactory.getFestUserPreferences().getSpotifyToken()));
        awaitPlaylist(again, 2);
    }

    @Test
    public void playlistListOpensTheChosenPlaylistInTheSpotifyPlayer() throws Exception {
        PlaylistListActivity playlists = StartedApp.tapTile(StartedApp.landing(), R.string.landing_playlists_tile);
        ListView list = (ListView) ((ViewGroup) playlists.findViewById(R.id.content_frame)).getChildAt(0);
        await("playlists listed", () -> list.getAdapter().getCount() == 2);
        assertEquals("Sunday chill", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        AudioPlayerActivity activity = signInToSpotify(shadowOf(playlists).getNextStartedActivity());
        awaitPlaylist(activity, 1);
        activity.findViewById(R.id.radio_play_pause).performClick();
        await("its track playing", () -> "Slow Tide".equals(text(activity, R.id.track_title)));
    }
}
