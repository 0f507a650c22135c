package com.bridania.master.packager;

import android.app.Application;
import android.database.Cursor;

import com.bridania.master.StartedApp;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchDatabaseHelper;

import localserver.FestApiServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * PackageService downloads the app's package from the local Fest API and fills the app
 * database, or reads the bundled package on a first run without the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageServiceTest {

    private static final int APP_ID = 12;

    private Application app;

    @Before
    public void setUp() {
        app = StartedApp.reset();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void downloadedPackagesFillAndThenUpdateTheAppDatabase() throws Exception {
        LocalServer.start();
        FestApiServer.setPackageFolder(packages("v1"));
        runPackageService();

        Database db = DatabaseFactory.getAppDatabase(APP_ID);
        assertEquals(Arrays.asList(101L, 102L, 103L), ids(db, "Artists", "ArtistId"));
        assertEquals(Arrays.asList(1001L, 1002L, 1003L), ids(db, "Events", "EventId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Stages", "StageId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Address", "AddressId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "ScheduleDays", "ScheduleDayId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "EventTypes", "EventTypeId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Feeds", "AppFeedId"));
        assertEquals(Arrays.asList(5001L, 5002L), ids(db, "News", "NewsId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Faq", "FaqId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Partners", "PartnerId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Sponsors", "SponsorId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "PushTags", "PushTagId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Filters", "FilterId"));
        assertEquals(Arrays.asList(7L), ids(db, "ImageOverlays", "FilterOverlayId"));
        assertEquals(Arrays.asList(1814529600L, 1814616000L), ids(db, "Weathers", "Epoch"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Parking", "ParkingId"));
        assertEquals(Arrays.asList(1L, 2L), ids(db, "MapPinCategories", "MapPinCategoryId"));
        assertEquals(Arrays.asList(10L, 11L), ids(db, "MapPinTypes", "MapPinTypeId"));
        assertEquals(Arrays.asList(2001L, 2002L, 2003L), ids(db, "POI", "MapPinId"));
        assertEquals(Arrays.asList(21L), ids(db, "MapPinAddress", "AddressId"));
        assertEquals(2001L, (long) ids(db, "MapPinAddress", "MapPinId").get(0));
        assertEquals(1814529600L, PreferencesFactory.getActiveAppPreferences().getCountdown(0));
        assertFalse(PreferencesFactory.getActiveAppPreferences().isFirstRun());
        assertFound("charlie");

        // The second package renames, adds and removes (IsRemoved); Weathers is replaced whole.
        FestApiServer.setPackageFolder(packages("v2"));
        runPackageService();

        assertEquals(Arrays.asList(101L, 102L), ids(db, "Artists", "ArtistId"));
        assertEquals("Bravo Big Band", text(db, "SELECT ArtistName FROM Artists WHERE ArtistId = 102"));
        assertEquals(Arrays.asList(1001L, 1002L, 1004L), ids(db, "Events", "EventId"));
        assertEquals("Big Tent", text(db, "SELECT StageName FROM Stages WHERE StageId = 2"));
        assertEquals(Arrays.asList(5001L), ids(db, "News", "NewsId"));
        assertEquals(Arrays.asList(1814616000L), ids(db, "Weathers", "Epoch"));
        assertEquals(Arrays.asList(1L), ids(db, "Parking", "ParkingId"));
        assertEquals(Arrays.asList(1L), ids(db, "Sponsors", "SponsorId"));
        assertEquals(Arrays.asList(2001L, 2003L), ids(db, "POI", "MapPinId"));
        assertEquals(1814616000L, PreferencesFactory.getActiveAppPreferences().getCountdown(0));
        assertNull(new SearchDatabaseHelper(app).getWordMatches("charlie", null));
        assertFound("bravo");

        // An unchanged package is answered 304 (ETag) and nothing is applied.
        db.delete("Artists", "ArtistId = 101");
        runPackageService();
        assertEquals(Arrays.asList(102L), ids(db, "Artists", "ArtistId"));
    }

    @Test
    public void firstRunWithoutTheServerReadsTheBundledPackage() throws Exception {
        assertTrue(PreferencesFactory.getActiveAppPreferences().isFirstRun());

        runPackageService();

        Database db = DatabaseFactory.getAppDatabase(APP_ID);
        assertEquals(Arrays.asList(101L, 102L), ids(db, "Artists", "ArtistId"));
        assertEquals(Arrays.asList(1001L, 1002L), ids(db, "Events", "EventId"));
        assertEquals(Arrays.asList(2001L), ids(db, "POI", "MapPinId"));
        assertFalse(PreferencesFactory.getActiveAppPreferences().isFirstRun());
        assertFound("harbour");
    }

    @Test
    public void aFilterWithColorOverlaysIsStoredAndTheRestOfThePackageFollows() throws Exception {
        LocalServer.start();
        FestApiServer.setPackageFolder(packages("overlays"));
        runPackageService();

        Database db = DatabaseFactory.getAppDatabase(APP_ID);
        assertEquals(Arrays.asList(1L, 2L), ids(db, "Filters", "FilterId"));
        assertEquals(Arrays.asList(7L), ids(db, "ImageOverlays", "FilterOverlayId"));
        assertEquals(Arrays.asList(101L), ids(db, "Artists", "ArtistId"));
        assertFalse(PreferencesFactory.getActiveAppPreferences().isFirstRun());
    }

    @Test
    public void aMapPinsGroupOpeningWithATableTheAppDoesNotKnowIsStoredWithoutIt() throws Exception {
        LocalServer.start();
        FestApiServer.setPackageFolder(packages("newpintable"));
        runPackageService();

        Database db = DatabaseFactory.getAppDatabase(APP_ID);
        assertEquals(Arrays.asList(10L), ids(db, "MapPinTypes", "MapPinTypeId"));
        assertEquals(Arrays.asList(2001L), ids(db, "POI", "MapPinId"));
        assertEquals(Arrays.asList(101L), ids(db, "Artists", "ArtistId"));
        assertFalse(PreferencesFactory.getActiveAppPreferences().isFirstRun());
    }

    @Test
    public void aDatabaseFromVersion20GetsTheColumnsOfTheStepsAfterIt() throws Exception {
        runPackageService();
        // the file as version 20 left it: Events without the column that step 21 adds
        Database db = DatabaseFactory.getAppDatabase(APP_ID);
        db.execSQL("ALTER TABLE Events DROP COLUMN SchedulingServiceEventId");
        db.execSQL("PRAGMA user_version = 20");

        StartedApp.reset(); // a new process opens the file again
        db = DatabaseFactory.getAppDatabase(APP_ID);
        assertEquals("0", text(db, "SELECT COUNT(SchedulingServiceEventId) FROM Events"));
    }

    private void runPackageService() throws InterruptedException {
        StartedApp.runPackageService(app);
    }

    private void assertFound(String word) {
        Cursor cursor = new SearchDatabaseHelper(app).getWordMatches(word, null);
        assertNotNull(word, cursor);
        cursor.close();
    }

    private File packages(String version) throws Exception {
        return new File(getClass().getResource("/packages/" + version).toURI());
    }

    private static List<Long> ids(Database db, String table, String column) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + table + " ORDER BY " + column)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    private static String text(Database db, String sql) {
        try (Cursor cursor = db.rawQuery(sql)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
