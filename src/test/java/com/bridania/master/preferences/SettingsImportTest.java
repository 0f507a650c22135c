package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.dispatch.DispatchSettings;
import com.google.gson.stream.JsonReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A package's Settings block, passed to DispatchSettings as the package import does, is read back
 * through PreferencesFactory's getters; what the block leaves out comes from resources.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsImportTest {

    private static final String SETTINGS = "{"
            + "\"General\":{\"FestivalName\":\"Local Fest\",\"Countdown\":1767261600,\"ParkingMapPassword\":\"Gate7\","
            + "\"FestivalTimeZone\":\"Europe/Oslo\",\"GeofenceTestMode\":true,\"AccentColor\":\"#FF112233\","
            + "\"BackgroundScanPeriod\":\"2200\",\"ForegroundScanBetweenPeriod\":\"fast\",\"RegionExitPeriod\":\"30000\","
            + "\"FeaturedPOISubTypeIDs\":\"3,7\",\"VenuePinName\":\"Main\",\"VenuePinColor\":\"#FF0000FF\","
            + "\"CitizenAppId\":\"local\",\"DiscoverResultsCount\":\"12\",\"TintColor\":\"#123456\","
            + "\"UniversalSearchApiUrl\":\"http://127.0.0.1:8080/search/\"},"
            + "\"URLs\":{\"StreamURL\":\"http://127.0.0.1:8080/stream\",\"TicketsUrl\":\"http://127.0.0.1:8080/tickets\","
            + "\"InstagramNews\":\"http://127.0.0.1:8080/ig\",\"AppSurveyUrl\":\"http://127.0.0.1:8080/survey\"},"
            + "\"Social\":{\"FacebookScheduleIcon\":\"http://127.0.0.1:8080/schedule.png\","
            + "\"FacebookLocationIcon\":\"http://127.0.0.1:8080/location.png\",\"TwitterHashtag\":\"#fest\"},"
            + "\"Tabs\":{\"Lineup\":5},"
            + "\"Radio\":{\"StreamInfoURL\":\"http://127.0.0.1:8080/info\",\"RadioHistoryEnabled\":false,\"SpotifyClientID\":\"spot\"},"
            + "\"Keys\":{\"GoogleAnalyticsKey\":\"UA-1\",\"AxsPartnerId\":\"axs\",\"FacebookAPISecret\":\"secret\"},"
            + "\"AppSpecific\":{\"ExampleFlag\":true,\"ExampleText\":\"x\",\"ExampleInt\":3,\"ExampleRatio\":2.5},"
            + "\"Features\":{\"ArtistLikesEnabled\":false,\"ScheduleCountEnabled\":true,\"DiscoverPOICategoryId\":\"4\","
            + "\"HybridMapEnabled\":true,\"TBDEventsEnabled\":true}"
            + "}";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferencesFactory.init(context);
        clearStores();
    }

    @After
    public void tearDown() {
        clearStores();
    }

    private static void clearStores() {
        PreferencesFactory.getGlobalPreferences().clear();
        PreferencesFactory.getActiveAppPreferences().clear();
        PreferencesFactory.getActiveSocialPreferences().clear();
        PreferencesFactory.getActiveMapPreferences().clear();
        PreferencesFactory.getActiveAppSpecificPreferences().clear();
    }

    @Test
    public void settingsBlockIsReadBackThroughTheGetters() throws Exception {
        DispatchSettings.LOADER.parseModel(new JsonReader(new StringReader(SETTINGS)), null, false);

        AppPreferences app = PreferencesFactory.getActiveAppPreferences();
        SocialPreferences social = PreferencesFactory.getActiveSocialPreferences();
        GlobalPreferences global = PreferencesFactory.getGlobalPreferences();

        // General
        assertEquals("Local Fest", global.getFestivalName());
        assertEquals(1767261600L, app.getCountdown(0));
        assertEquals("Gate7", PreferencesFactory.getActiveMapPreferences().getParkingPassword());
        assertEquals("Europe/Oslo", app.getFestTimezone().getID());
        assertTrue(app.inGeofenceTestMode());
        assertEquals(0xFF112233, app.getAccentColor());
        assertEquals(2200, app.getBackgroundScanPeriod());
        assertEquals(30000, app.getRegionExitPeriod());
        assertArrayEquals(new int[]{3, 7}, app.getFeaturedPOIIds());
        assertEquals("Main", app.getMapVenueName());
        assertEquals(0xFF0000FF, app.getMapVenueColor());
        assertEquals("local", app.getCitizenAppId());
        assertEquals(12, app.getDiscoverResultsCount());
        assertEquals("http://127.0.0.1:8080/search/", app.getUniversalSearchApiUrl());
        // URLs
        assertEquals("http://127.0.0.1:8080/stream", app.getRadioStreamUrl());
        assertEquals("http://127.0.0.1:8080/tickets", app.getTicketUrl());
        assertEquals("http://127.0.0.1:8080/ig", social.getInstagramUrl());
        assertEquals("http://127.0.0.1:8080/survey", global.getAppSurveyUrl());
        // Social: each share icon is read back by the getter of its own name
        assertEquals("http://127.0.0.1:8080/schedule.png", social.getFacebookShareScheduleImageUrl());
        assertEquals("http://127.0.0.1:8080/location.png", social.getFacebookShareLocationImageUrl());
        assertEquals("fest", social.getTwitterHashName());
        // Radio
        assertEquals("http://127.0.0.1:8080/info", app.getRadioInfoUrl());
        assertFalse(app.getRadioHistoryEnabled());
        assertEquals("spot", app.getSpotifyClientId());
        // Keys
        assertEquals("UA-1", global.getGAKey());
        assertEquals("axs", app.getAxsPartnerId());
        assertEquals("secret", social.getFacebookAppSecret());
        // AppSpecific, and a key a sub-loader does not handle
        AppSpecificPreferences appSpecific = PreferencesFactory.getActiveAppSpecificPreferences();
        assertTrue(appSpecific.getBoolean("ExampleFlag", false));
        assertEquals("x", appSpecific.getString("ExampleText", null));
        assertEquals(3, appSpecific.getInt("ExampleInt", 0));
        assertEquals(2.5d, appSpecific.getDouble("ExampleRatio", 0d), 0d);
        assertEquals("#123456", appSpecific.getString("TintColor", null));
        // Features, read after the AppSpecific block
        assertFalse(app.hasLikesEnabled());
        assertTrue(app.showScheduleCounts());
        assertEquals(4, app.getDiscoverPOICategoryId());
        assertTrue(PreferencesFactory.getActiveMapPreferences().hasHybridMapEnabled());
        assertTrue(app.isTbdEventsEnabled());

        // Left out, or not a number: the resource default
        assertEquals(context.getResources().getInteger(R.integer.AP_FOREGROUND_SCAN_BETWEEN_PERIOD), app.getForegroundScanBetweenPeriod());
        assertEquals(context.getResources().getInteger(R.integer.AP_FOREGROUND_SCAN_PERIOD), app.getForegroundScanPeriod());
        assertEquals(context.getResources().getBoolean(R.bool.AP_ARTIST_SHARING_ENABLED), app.isArtistSharingEnabled());
        assertEquals("https://services.eventsapi.example", global.getServerHost());
        assertEquals(context.getResources().getInteger(R.integer.AP_LINEUP_TAB_SORT_LINEUP), app.getLineupTabSort(AppPreferences.LineupTab.LINEUP));
    }

    @Test
    public void anAppSpecificListIsPassedOverAndTheSettingsAfterItAreRead() throws Exception {
        String settings = "{\"AppSpecific\":{\"ExampleStages\":[\"Main\",\"Tent\"],\"ExampleFlag\":true},"
                + "\"Features\":{\"ArtistLikesEnabled\":false,\"TBDEventsEnabled\":true}}";
        DispatchSettings.LOADER.parseModel(new JsonReader(new StringReader(settings)), null, false);

        assertTrue(PreferencesFactory.getActiveAppSpecificPreferences().getBoolean("ExampleFlag", false));
        assertFalse(PreferencesFactory.getActiveAppPreferences().hasLikesEnabled());
        assertTrue(PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled());
    }

    @Test
    public void aWholeNumberKeyNoSetterTakesIsKeptInTheAppSpecificStore() throws Exception {
        String settings = "{\"Keys\":{\"FacebookAPIKey\":1234567890123}}";
        DispatchSettings.LOADER.parseModel(new JsonReader(new StringReader(settings)), null, false);

        assertEquals(1234567890123L, PreferencesFactory.getActiveAppSpecificPreferences().getLong("FacebookAPIKey", 0L));
    }
}
