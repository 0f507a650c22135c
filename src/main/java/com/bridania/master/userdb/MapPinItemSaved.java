/*
 * Stores a user's per-pin state in the user database: tried and user-menu flags, a dirty flag, the
 * tried time in seconds, and a review rating and text kept in text columns. The constructor loads
 * the flags and tried time when a row exists for the pin. The toggles change fields in memory,
 * then update the row or insert one. Review getters query the table on every call instead of
 * holding fields, so they see writes made by any instance. Static queries list pin ids by flag,
 * and TriesSqlCreator creates the table and seeds it from the app database.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapPinItemSaved extends PersonalDataModel implements UserPOI {

    private static final String logTag = MapPinItemSaved.class.getSimpleName();
    public static final String KEY_ID = "MapPinId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_MENU = "IsUserMenu";
    public static final String KEY_IS_TRIED = "IsTried";
    public static final String KEY_TRIED_TIME = "TriedTime";
    public static final String KEY_TABLE_NAME = "MapPinSaves";
    /**
     * The review columns reuse the generic KeyAdd1 and KeyAdd2 column names and are TEXT, so the
     * rating is stored as a string.
     */
    public static final String KEY_USER_REVIEW_TEXT = "KeyAdd1";
    public static final String KEY_USER_REVIEW_RATING = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";

    public static MapPinItemSaved.TriesSqlCreator CREATOR = new MapPinItemSaved.TriesSqlCreator();

    private Database database;

    private long mapPinId;
    private boolean dirty;
    private boolean tried;
    private long triedTime;

    private boolean userMenu;

    public MapPinItemSaved(final long mapPinId) {
        database = DatabaseFactory.getUserDatabase();
        this.mapPinId = mapPinId;

        // getMapPins loads every id in the table just to answer this membership check.
        if (getMapPins(database).contains(this.mapPinId)) {
            this.dirty = isMapPinDirty(this.mapPinId);
            this.tried = isMapPinTried(this.mapPinId);
            this.userMenu = isMapPinMenu(this.mapPinId);
            this.triedTime = loadTriedTime(this.mapPinId);
        } else {
            // No row yet: all flags start false, and triedTime keeps its default of 0 until
            // toggleTried sets it.
            this.dirty = false;
            this.tried = false;
            this.userMenu = false;
        }
    }

    @Override
    public long getId() {
        return this.mapPinId;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
        ContentValues values = new ContentValues();

        values.put(KEY_IS_DIRTY, 0);

        // Only updates. A pin with no row gets none here, and only the in-memory flag is cleared.
        this.database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + this.mapPinId);
    }

    @Override
    public boolean isTried() {
        return this.tried;
    }

    @Override
    public void toggleTried() {
        // userMenu, tried and dirty all flip together. From all false, one call makes all three
        // true and a second call makes them all false again.
        this.userMenu = !this.userMenu;
        this.tried = !this.tried;
        this.dirty = !this.dirty;
        // The tried time is written to the table along with the flags.
        this.triedTime = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();

        values.put(KEY_IS_DIRTY, this.dirty ? 1 : 0);
        values.put(KEY_IS_MENU, this.userMenu ? 1 : 0);
        values.put(KEY_IS_TRIED, this.tried ? 1 : 0);
        values.put(KEY_TRIED_TIME, this.triedTime);

        // The first write for a pin inserts the row with its id, and later writes update it.
        if (getMapPins(this.database).contains(this.mapPinId)) {
            this.database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + this.mapPinId);
        } else {
            values.put(KEY_ID, this.mapPinId);
            this.database.insert(KEY_TABLE_NAME, values);
        }
    }

    @Override
    public boolean isReviewed() {
        // The review lookups bind the id as a query argument, while the flag readers below splice
        // it into the SQL text.
        String sqlQuery = KEY_ID + "=?";
        boolean isReviewed = false;

        final Cursor cursor = database.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_RATING}, sqlQuery, new String[]{String.valueOf(this.mapPinId)}, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                final String isReviewedRating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));
                // Reviewed means the rating column is non-null and non-empty. Text alone does not
                // count, and a missing row gives false.
                if (isReviewedRating != null && !isReviewedRating.isEmpty()) {
                    isReviewed = true;
                } else {
                    isReviewed = false;
                }
            }
        } finally {
            cursor.close();
        }

        return isReviewed;
    }

    @Override
    public void setReview(final String userReviewRating, final String userReviewText) {
        // Only the two review columns are written; flags, tried time and dirty are left alone. A
        // row inserted here therefore has no flag or time values set.
        ContentValues values = new ContentValues();

        values.put(KEY_USER_REVIEW_RATING, userReviewRating);
        values.put(KEY_USER_REVIEW_TEXT, userReviewText);

        if (getMapPins(this.database).contains(this.mapPinId)) {
            this.database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + this.mapPinId);
        } else {
            values.put(KEY_ID, this.mapPinId);
            this.database.insert(KEY_TABLE_NAME, values);
        }
    }

    @Override
    public int getReviewRating() {
        String sqlQuery = KEY_ID + "=?";
        int rating = 0;

        final Cursor cursor = database.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_RATING}, sqlQuery, new String[]{String.valueOf(this.mapPinId)}, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                final String loadedRating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));
                // A null or empty rating, or no row, gives 0. A stored "4" gives 4, and
                // Integer.parseInt throws NumberFormatException if the text is not a decimal
                // integer.
                if (loadedRating != null && !loadedRating.isEmpty()) {
                    rating = Integer.parseInt(loadedRating);
                } else {
                    rating = 0;
                }
            }
        } finally {
            cursor.close();
        }

        return rating;
    }

    @Override
    public String getReviewText() {
        String sqlQuery = KEY_ID + "=?";
        String text = null;

        final Cursor cursor = database.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_TEXT}, sqlQuery, new String[]{String.valueOf(this.mapPinId)}, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                final String loadedText = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_TEXT));
                // Empty stored text is returned as null, the same as a null column or a missing
                // row.
                if (loadedText != null && !loadedText.isEmpty()) {
                    text = loadedText;
                } else {
                    text = null;
                }
            }
        } finally {
            cursor.close();
        }

        return text;
    }

    @Override
    public long getTriedTime() {
        return this.triedTime;
    }

    private long loadTriedTime(final long mapPinId) {
        final String sqlQuery = "SELECT " + KEY_TRIED_TIME + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=?";
        // Stays 0 when the pin has no row.
        long loadedTime = 0;

        Cursor cursor = this.database.rawQuery(sqlQuery, new String[]{String.valueOf(mapPinId)});
        try {
            if (cursor.moveToFirst()) {
                loadedTime = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        return loadedTime;
    }

    @Override
    public boolean isUserMenu() {
        return this.userMenu;
    }

    @Override
    public void toggleUserMenu() {
        // Only userMenu flips here. dirty and tried are written with their current values, and the
        // tried time is not touched.
        this.userMenu = !this.userMenu;

        ContentValues values = new ContentValues();

        values.put(KEY_IS_DIRTY, this.dirty ? 1 : 0);
        values.put(KEY_IS_MENU, this.userMenu ? 1 : 0);
        values.put(KEY_IS_TRIED, this.tried ? 1 : 0);

        if (getMapPins(this.database).contains(this.mapPinId)) {
            this.database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + this.mapPinId);
        } else {
            values.put(KEY_ID, this.mapPinId);
            this.database.insert(KEY_TABLE_NAME, values);
        }
    }

    @Override
    public void remove() {
        // Deletes every row with this id but leaves this object's fields unchanged.
        this.database.delete(KEY_TABLE_NAME, KEY_ID + "=" + this.mapPinId);
    }

    /**
     * Takes any pin id, not just this object's, and returns true when that pin has no row.
     * isMapPinTried and isMapPinMenu follow the same rule.
     */
    @Override
    public boolean isMapPinDirty(final long mapPinId) {
        final String sqlQuery = "SELECT " + KEY_IS_DIRTY + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + mapPinId;
        boolean isMapPinDirty;

        Cursor cursor = this.database.rawQuery(sqlQuery);
        try {
            if (cursor.moveToFirst()) {
                Integer isDirty = cursor.getInt(0);
                // Only a stored 1 counts as dirty; 0 or any other value gives false.
                isMapPinDirty = isDirty == 1;
            } else {
                isMapPinDirty = true;
            }
        } finally {
            cursor.close();
        }

        return isMapPinDirty;
    }

    @Override
    public boolean isMapPinTried(final long mapPinId) {
        final String sqlQuery = "SELECT " + KEY_IS_TRIED + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + mapPinId;
        boolean isMapPinTried;

        Cursor cursor = this.database.rawQuery(sqlQuery);
        try {
            if (cursor.moveToFirst()) {
                Integer isTried = cursor.getInt(0);
                isMapPinTried = isTried == 1;
            } else {
                isMapPinTried = true;
            }
        } finally {
            cursor.close();
        }

        return isMapPinTried;
    }

    @Override
    public boolean isMapPinMenu(final long mapPinId) {
        final String sqlQuery = "SELECT " + KEY_IS_MENU + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + mapPinId;
        boolean isMapPinMenu;

        Cursor cursor = this.database.rawQuery(sqlQuery);
        try {
            if (cursor.moveToFirst()) {
                Integer isMenu = cursor.getInt(0);
                isMapPinMenu = isMenu == 1;
            } else {
                isMapPinMenu = true;
            }
        } finally {
            cursor.close();
        }

        return isMapPinMenu;
    }

    public static ArrayList<Long> getMapPins(final Database database) {
        final String sqlQuery = "SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME;
        return Utils.convertCursorToIds(database.rawQuery(sqlQuery));
    }

    /**
     * Each of these lists matches rows whose flag column is exactly 1.
     */
    public static ArrayList<Long> getDirtyMapPins(final Database database) {
        final String sqlQuery = "SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1";
        return Utils.convertCursorToIds(database.rawQuery(sqlQuery));
    }

    public static ArrayList<Long> getTriedMapPins(final Database database) {
        final String sqlQuery = "SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_TRIED + "=1";
        return Utils.convertCursorToIds(database.rawQuery(sqlQuery));
    }

    public static ArrayList<Long> getMenuMapPins(final Database database) {
        final String sqlQuery = "SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_MENU + "=1";
        return Utils.convertCursorToIds(database.rawQuery(sqlQuery));
    }

    public static class TriesSqlCreator implements SqlCreator {
        public void importFromDb() {
            Database appDb = DatabaseFactory.getAppDatabase();
            Database userDb = DatabaseFactory.getUserDatabase();

            // Ids come from a query on the app database. Any pin whose model request throws is
            // skipped.
            List<Long> mapPinDbIds = ModelQueries.getMenuTriedOrDirtyMapPinItemIds(appDb);

            ModelCore core = ModelCore.getCore();

            for (long curPinId : mapPinDbIds) {
                ContentValues vals = new ContentValues();

                MapPinItems item;
                try {
                    item = (MapPinItems) core.requestModel(Model.ModelType.MAP_PIN_ITEM, curPinId);
                } catch(Exception e) {
                    continue;
                }

                // Review columns are not copied, so seeded rows start with no review.
                vals.put(MapPinItemSaved.KEY_ID, curPinId);
                vals.put(MapPinItemSaved.KEY_IS_DIRTY, item.getDirty() ? 1 : 0);
                vals.put(MapPinItemSaved.KEY_IS_MENU, item.getUserMenu() ? 1 : 0);
                vals.put(MapPinItemSaved.KEY_IS_TRIED, item.getUserTried() ? 1 : 0);
                vals.put(MapPinItemSaved.KEY_TRIED_TIME, item.getTriedTime());
                userDb.insert(MapPinItemSaved.KEY_TABLE_NAME, vals);
            }
        }

        @Override
        public String getSqlCreateString() {
            // The id column here has no PRIMARY KEY or UNIQUE constraint, so the schema does not
            // stop two rows for one pin. Updates and deletes by id affect every matching row.
            final String sqlCreate = "CREATE TABLE IF NOT EXISTS "
                    + MapPinItemSaved.KEY_TABLE_NAME + "("
                    + MapPinItemSaved.KEY_ID + " INTEGER,"
                    + MapPinItemSaved.KEY_IS_DIRTY + " INTEGER,"
                    + MapPinItemSaved.KEY_IS_TRIED + " INTEGER,"
                    + MapPinItemSaved.KEY_IS_MENU + " INTEGER,"
                    + MapPinItemSaved.KEY_TRIED_TIME + " INTEGER,"
                    + MapPinItemSaved.KEY_USER_REVIEW_TEXT + " TEXT,"
                    + MapPinItemSaved.KEY_USER_REVIEW_RATING + " TEXT,"
                    + MapPinItemSaved.KEY_ADD3 + " TEXT,"
                    + MapPinItemSaved.KEY_ADD4 + " TEXT)";

            return sqlCreate;
        }
    }
}
