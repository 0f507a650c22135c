package com.bridania.master.radio;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.RadioBuild;
import com.bridania.master.radio.history.RadioHistoryActivity;

import java.time.Duration;

import localserver.LocalServer;
import localserver.RadioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private static final String STREAM = "http://radio.example/stream";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("media");
        // the device's player knows the stream (Robolectric's MediaPlayer plays no sound)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void tearDown() {
        AudioPlayer.getInstance(app).stopRadio();
        LocalServer.stop();
    }

    private static String text(RadioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock moving on, until the title shows. */
    private static void awaitTitle(RadioActivity activity, String title) throws InterruptedException {
        for (int i = 0; i < 100 && !title.equals(text(activity, R.id.radio_title)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(title, text(activity, R.id.radio_title));
    }

    private static RadioActivity startRadio() {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class,
                RadioActivity.createRadioIntent(RuntimeEnvironment.getApplication())).setup().get();
        activity.findViewById(R.id.radio_playpause).performClick();
        return activity;
    }

    @Test
    public void playsStreamShowsNowPlayingAndListsHistory() throws Exception {
        RadioServer.onAir("Song One", "Alpha Quartet", "First");
        RadioActivity activity = startRadio();
        awaitTitle(activity, "Song One");
        assertEquals("ALPHA QUARTET", text(activity, R.id.radio_artist));
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(AudioPlayer.getInstance(app), "exoPlayer"), "mediaPlayer");
        assertEquals(DataSource.toDataSource(STREAM), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        RadioServer.onAir("Song Two", "Bravo Brass", "");
        awaitTitle(activity, "Song Two");

        activity.findViewById(R.id.radio_history).performClick();
        RadioHistoryActivity history = StartedApp.next(activity);
        ListView list = history.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Song Two", ((AudioPlayer.RadioHistorySongItem) list.getAdapter().getItem(0)).song);
        assertEquals("Song One", ((AudioPlayer.RadioHistorySongItem) list.getAdapter().getItem(1)).song);
    }

    @Test
    public void aacDecoderReadsStreamAndOslNowPlayingIsShown() throws Exception {
        RadioBuild.use(GlobalPreferences.RadioParseMode.OSL, GlobalPreferences.RadioDecoderMode.AAC_DECODER);
        PreferencesFactory.getActiveAppPreferences().putRadioInfoUrl("http://radio.example/nowplaying-osl.xml");
        RadioServer.onAir("Night Song", "Charlie Choir", "");
        RadioActivity activity = startRadio();
        awaitTitle(activity, "Night Song");
        assertEquals("CHARLIE CHOIR", text(activity, R.id.radio_artist));
        assertTrue(RadioServer.listeners() > 0);

        activity.findViewById(R.id.radio_playpause).performClick();
        assertFalse(AudioPlayer.getInstance(app).isRadioPlaying());
    }
}
