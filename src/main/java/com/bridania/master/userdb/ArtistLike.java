/*
 * Stores one user's like state for a single artist as a row in the user database, keyed by artist
 * id. Each row holds liked and dirty flags and the time of the last change in seconds. The
 * constructor loads both flags when the artist already has a row and starts with both false
 * otherwise. Each toggle changes the fields, then updates the existing row or inserts a new one.
 * Static queries list artist ids by flag, and LikesSqlCreator creates the table and seeds it from
 * artists in the app database.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArtistLike extends PersonalDataModel {

    private static final String logTag = ArtistLike.class.getSimpleName();
    public static final String KEY_ID = "ArtistId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_LIKED = "IsLiked";
    public static final String KEY_LIKED_TIME = "LikedTime";
    public static final String KEY_TABLE_NAME = "ArtistLikes";
    public static final String KEY_ADD1 = "KeyAdd1";
    public static final String KEY_ADD2 = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";

    public static final LikesSqlCreator CREATOR = new LikesSqlCreator();

    private Database database;

    private long artistId;
    private boolean dirty;
    private boolean liked;
    /**
     * Seconds since the epoch. The constructor does not read it, so it stays 0 until this instance
     * toggles.
     */
    private long likedTime;

    public ArtistLike(final long artistId) {
        database = DatabaseFactory.getUserDatabase();
        this.artistId = artistId;
        // getArtists reads every id in the table, so each of these membership checks scans the
        // whole table.
        if (getArtists(database).contains(this.artistId)) {
            dirty = readDirtyFlag(this.artistId);
            liked = readLikedFlag(this.artistId);
        } else {
            dirty = false;
            liked = false;
        }
    }

    @Override
    public long getId() {
        return artistId;
    }

    public long getLikedTime() {
        return likedTime;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Returns true when no row matches. The constructor calls this only after finding the id, so
     * that fallback applies only if the row disappears in between.
     */
    private boolean readDirtyFlag(final long artistId) {
        final String sqlQuery = "SELECT " + KEY_IS_DIRTY + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + artistId;
        boolean readDirtyFlag;

        Cursor cursor = database.rawQuery(sqlQuery);
        try {
            if (cursor.moveToFirst()) {
                Integer isDirty = cursor.getInt(0);
                readDirtyFlag = isDirty == 1;
            } else {
                readDirtyFlag = true;
            }
        } finally {
            cursor.close();
        }

        return readDirtyFlag;
    }

    /**
     * Same lookup as readDirtyFlag but for the liked column, with the same true fallback when the
     * row is missing.
     */
    private boolean readLikedFlag(final long artistId) {
        final String sqlQuery = "SELECT " + KEY_IS_LIKED + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + artistId;
        boolean readLikedFlag;

        Cursor cursor = database.rawQuery(sqlQuery);
        try {
            if (cursor.moveToFirst()) {
                Integer isLiked = cursor.getInt(0);
                readLikedFlag = isLiked == 1;
            } else {
                readLikedFlag = true;
            }
        } finally {
            cursor.close();
        }

        return readLikedFlag;
    }

    public void toggleLike() {
        liked = !liked;
        // dirty flips on every toggle, so two toggles restore it. Starting from liked=false,
        // dirty=false, one call gives true/true and a second gives false/false.
        dirty = !dirty;
        // Milliseconds divided by 1000 gives whole seconds for the INTEGER column.
        likedTime = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();

        values.put(KEY_IS_LIKED, liked ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_LIKED_TIME, likedTime);

        // Updates an existing row. Otherwise the id is added to the values and a new row is
        // inserted, so the first toggle creates the row.
        if (getArtists(database).contains(artistId)) {
            database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + artistId);
        } else {
            values.put(KEY_ID, artistId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

    /**
     * Sets liked to the given value and flips dirty only when the value actually changes.
     */
    public void toggleLike(final boolean isLiked) {
        if (liked != isLiked) {
            dirty = !dirty;
        }
        liked = isLiked;
        // The time and the row are written even when isLiked equals the current value, so a
        // repeated call only refreshes the time.
        likedTime = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();

        values.put(KEY_IS_LIKED, liked ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_LIKED_TIME, likedTime);

        if (getArtists(database).contains(artistId)) {
            database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + artistId);
        } else {
            values.put(KEY_ID, artistId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

    public void clearDirty() {
        dirty = false;
        ContentValues values = new ContentValues();

        values.put(KEY_IS_DIRTY, 0);

        // Only updates. If the artist has no row yet, nothing is stored and only the in-memory
        // flag changes.
        database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + artistId);
    }

    public void remove() {
        // Deletes the row but leaves this object's fields as they were. A later toggle here would
        // insert a fresh row.
        database.delete(KEY_TABLE_NAME, KEY_ID + "=" + artistId);
    }

    public static ArrayList<Long> getArtists(final Database database) {
        String sqlQuery = "SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME;
        return Utils.convertCursorToIds(database.rawQuery(sqlQuery));
    }

    public static ArrayList<Long> getLikedArtists(final Database database) {
        String sqlQuery = "SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_LIKED + "=1";
        return Utils.convertCursorToIds(database.rawQuery(sqlQuery));
    }

    public static ArrayList<Long> getDirtyArtists(final Database database) {
        String sqlQuery = "SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1";
        return Utils.convertCursorToIds(database.rawQuery(sqlQuery));
    }

    public static class LikesSqlCreator implements SqlCreator {

        public void importFromDb() {
            Database appDatabase = DatabaseFactory.getAppDatabase();

            List<Long> artistIds = ModelQueries.getDirtyOrLikedArtists(appDatabase);

            ModelCore core = ModelCore.getCore();

            Database userDatabase = DatabaseFactory.getUserDatabase();

            // Any artist whose model request throws is skipped, so the table can end up with fewer
            // rows than there are ids.
            for (Long artistId : artistIds) {
                ContentValues vals = new ContentValues();
                Artist artist;
                try {
                    artist = (Artist) core.requestModel(Model.ModelType.ARTIST, artistId);
                } catch(Exception e) {
                    continue;
                }

                // Copies the flags and like time from the loaded Artist model, storing the
                // booleans as 1 or 0.
                vals.put(KEY_ID, artist.getId());
                vals.put(KEY_IS_DIRTY, artist.isDirty() ? 1 : 0);
                vals.put(KEY_IS_LIKED, artist.isLiked() ? 1 : 0);
                vals.put(KEY_LIKED_TIME, artist.getLikedTime());

                userDatabase.insert(KEY_TABLE_NAME, vals);
            }
        }

        @Override
        public String getSqlCreateString() {
            // KEY_ID is the INTEGER PRIMARY KEY, so the table holds at most one row per artist.
            // Liked and dirty are stored as 0 or 1 integers.
            final String sqlCreate = "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "("
                    + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_IS_DIRTY + " INTEGER,"
                    + KEY_IS_LIKED + " INTEGER,"
                    + KEY_LIKED_TIME + " INTEGER,"
                    + KEY_ADD1 + " TEXT,"
                    + KEY_ADD2 + " TEXT,"
                    + KEY_ADD3 + " TEXT,"
                    + KEY_ADD4 + " TEXT)";

            return sqlCreate;
        }
    }
}
