package com.bridania.master.modelcore;

import android.app.Application;
import android.database.Cursor;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.cache.ModelCacheFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job J1's import: a package read as PackageService applies it fills the app database, and a
 * second one updates and removes rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageImportTest {

    private static final int APP_ID = 12;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The factories cache per process; each test starts from this test's application.
        for (Class<?> type : new Class<?>[] {DatabaseFactory.class, PreferencesFactory.class, FestApiClient.class,
                ModelCacheFactory.class}) {
            resetStatics(type);
        }
        ContextHelper.setApplicationContext(app);
        DatabaseFactory.init(app);
        PreferencesFactory.init(app);
    }

    @Test
    public void packagesFillAndThenUpdateTheAppDatabase() throws Exception {
        Database db = DatabaseFactory.getAppDatabase(APP_ID);
        importPackage("v1", db);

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

        // The second package renames, adds and removes (IsRemoved); Weathers is replaced whole.
        importPackage("v2", db);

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
    }

    /** Imports a package as PackageService.applyPackage does. */
    private void importPackage(String version, Database db) throws Exception {
        ModelCore.purgeCache();
        ModelCore.getCore().updateCoreData(new FileInputStream(new File(packages(version), APP_ID + "/package.json")), db, false);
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

    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, field.getType() == android.util.SparseArray.class ? new android.util.SparseArray<>() : null);
            }
        }
    }
}
