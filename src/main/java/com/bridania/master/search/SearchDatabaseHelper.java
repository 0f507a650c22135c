/*
 * Wraps a SQLite database with two tables. "search" is an FTS4 table of indexed results (match
 * words, display key, type, entity id, image). "history" is a plain table of query terms tagged
 * with an app id. The constructor opens a writable handle and stores it on the inner helper's
 * database field; the write and clear methods use that handle, and the reads go through
 * getReadableDatabase. Reads return a cursor already on its first row, or null when there are no
 * rows; the caller closes it.
 */
package com.bridania.master.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.List;

public class SearchDatabaseHelper {
    // Model-specific constants
    public static final String ARTIST_TYPE = "ARTIST";
    public static final String EVENT_TYPE = "EVENT";
    public static final String POI_TYPE = "POI";
    public static final String NEWS_TYPE = "NEWS";
    /**
     * These name the search table's columns. COL_WORD is the text matched by getWordMatches, and
     * COL_DEFINITION holds the result key, which is shown and used for sorting.
     */
    public static final String COL_WORD = "words";
    public static final String COL_DEFINITION = "definition";
    public static final String COL_TYPE = "model_type";
    public static final String COL_ENTITY_ID = "entity_id";
    public static final String COL_IMAGE = "image";

    /**
     * The SearchDatabase implements a SQLite database that supports full-text searching
     */
    private final SearchOpenHelper openHelper;

    public SearchDatabaseHelper(Context context) {
        openHelper = new SearchOpenHelper(context);
        // Opening here runs SearchOpenHelper.onCreate on first use, or onUpgrade after a version
        // change, before any other method touches the tables.
        openHelper.database = openHelper.getWritableDatabase();
    }

    /**
     * Both clear methods delete every row but keep the tables.
     */
    public void clearSearchTable() { openHelper.database.execSQL("DELETE FROM search");}
    public void clearHistoryTable() { openHelper.database.execSQL("DELETE FROM history");}

    public void addSearchResults(List<SearchResult> searchResults) {
        // Each call's inserts run in one transaction. If anything in the loop throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row from this
        // call. The exception is printed, not rethrown. insert reports a failed row by returning
        // -1, which does not abort the batch.
        openHelper.database.beginTransaction();
        try {
            for (SearchResult result : searchResults) {
                ContentValues initialValues = new ContentValues();

                initialValues.put(COL_WORD, result.getWords());
                initialValues.put(COL_DEFINITION, result.getKey());
                initialValues.put(COL_TYPE, result.getType());
                initialValues.put(COL_ENTITY_ID, result.getEntityId());
                initialValues.put(COL_IMAGE, result.getImage());

                openHelper.database.insert(SearchOpenHelper.search_FTS_VIRTUAL_TABLE, null, initialValues);
            }
            openHelper.database.setTransactionSuccessful();
        } catch (Exception e ) {
            e.printStackTrace();
        } finally {
            openHelper.database.endTransaction();
            openHelper.database.close();
        }
    }

    /**
     * Nothing is de-duplicated, so a query submitted twice is stored as two rows and can fill two
     * of the three recent slots.
     */
    public void addHistoryEntry(String query, int appId) {
        ContentValues initialValues = new ContentValues();

        initialValues.put( SearchOpenHelper.COL_TERM, query );
        initialValues.put( SearchOpenHelper.COL_APP_ID, appId );

        openHelper.database.insert( SearchOpenHelper.history_FTS_VIRTUAL_TABLE, null, initialValues );
    }

    /**
     * Returns up to three of the app id's terms, newest first by ROWID. For example, after "a",
     * "b", "c" and "d" are stored for app 7, it returns "d", "c", "b". Terms of other app ids are
     * never returned.
     */
    public Cursor getSearchHistory(int appId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables( SearchOpenHelper.history_FTS_VIRTUAL_TABLE );

        Cursor cursor = builder.query( openHelper.getReadableDatabase(),
                new String[]{ SearchOpenHelper.COL_TERM },
                SearchOpenHelper.COL_APP_ID + " = ?",
                new String[]{String.valueOf(appId)},
                null,
                null,
                "ROWID DESC",
                "3" );

        if ( cursor == null) {
            return null;
        } else if (cursor.moveToFirst() == false) {
            cursor.close();
            return null;
        }

        return cursor;
    }

    /**
     * Returns a Cursor over all words that match the given query
     *
     * @param query The string to search for
     * @param columns The columns to include, if null then all are included
     * @return Cursor over all words that match, or null if none found
     */
    public Cursor getWordMatches(String query, String[] columns) {
        String selection = COL_WORD + " MATCH ?";
        // The trailing * makes this an FTS prefix search on the words column: "beat" becomes
        // "beat*" and matches "beat" and "beats". Text that is not valid MATCH syntax raises
        // SQLiteException, which is caught, and the method returns null.
        String[] selectionArgs = new String[] {query+"*"};

        try {
            return query(selection, selectionArgs, columns);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Performs a database query.
     *
     * @param selection The selection clause
     * @param selectionArgs Selection arguments for "?" components in the selection
     * @param columns The columns to return
     * @return A Cursor over all rows matching the query
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Matching rows are sorted by COL_DEFINITION in ascending order.
        builder.setTables( SearchOpenHelper.search_FTS_VIRTUAL_TABLE);

        //Cursor used to execute query
        Cursor cursor = builder.query(openHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, COL_DEFINITION + " ASC");

        if (cursor == null) {
            return null;
        } else if (cursor.moveToFirst() == false) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * This creates/opens the database.
     */
    private static final class SearchOpenHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "SearchDatabase";
        private static final String search_FTS_VIRTUAL_TABLE = "search";
        private static final String history_FTS_VIRTUAL_TABLE = "history";
        private static final String COL_TERM = "terms";
        private static final String COL_APP_ID = "app_id";
        /**
         * Raising this runs onUpgrade, which drops the search and history tables; onCreate then
         * creates both again.
         */
        private static final int DATABASE_VERSION = 1;

        /**
         * This field holds the handle the outer class uses for writes.
         */
        private SQLiteDatabase database;
        SearchOpenHelper( Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate( SQLiteDatabase db) {
            // The outer constructor assigns the same handle again once getWritableDatabase
            // returns.
            database = db;

            // FTS4 columns carry no types, so the entity id and image are stored in the index
            // alongside the searchable words.
            final String FTS_CREATE_SEARCH_TABLE =
                    "CREATE VIRTUAL TABLE " + search_FTS_VIRTUAL_TABLE +
                    " USING fts4 (" +
                    COL_WORD + ", " +
                    COL_DEFINITION + ", " +
                    COL_TYPE + ", " +
                    COL_ENTITY_ID + ", " +
                    COL_IMAGE + ")";

            // history is an ordinary table despite its constant's name, so getSearchHistory can
            // order it by ROWID.
            final String FTS_CREATE_HISTORY_TABLE =
                    "CREATE TABLE " + history_FTS_VIRTUAL_TABLE +
                            " (" +
                            COL_TERM + " TEXT, " +
                            COL_APP_ID + " INTEGER)";

            db.execSQL(FTS_CREATE_SEARCH_TABLE);
            db.execSQL(FTS_CREATE_HISTORY_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String message = "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data";
            // Both tables are dropped and rebuilt, so an upgrade loses all indexed results and all
            // history.
            db.execSQL("DROP TABLE IF EXISTS " + search_FTS_VIRTUAL_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + history_FTS_VIRTUAL_TABLE);
            onCreate(db);
        }
    }
}
