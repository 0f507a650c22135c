/*
 * Represents a named feed stored in the Feeds table. A nested loader declares that table,
 * registers JSON parsers for its two columns and rebuilds a Feed from a cursor row.
 * getContentValues writes the same two columns that the loader reads back.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Feed extends Model {

    private long id;
    private String name;

    /**
     * Single shared loader; its constructor registers the parsers for FEED_ID and FEED_NAME.
     */
    public static final ModelLoader LOADER = new FeedLoader();

    /**
     * The private no-argument constructor lets the loader create an empty instance and then assign
     * its fields directly.
     */
    private Feed() {}

    public Feed(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEED;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses the loader's column constants so that writes and reads agree on column names; the
     * ContentValues passed in is filled and returned.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put(FeedLoader.FEED_ID, id);
        values.put(FeedLoader.FEED_NAME, name);
        return values;
    }

    private static final class FeedLoader extends ModelLoader {
        static final String TABLE_NAME = "Feeds";
        static final String FEED_ID = "AppFeedId";
        static final String FEED_NAME = "FeedName";

        private FeedLoader() {
            putParserHelper(FEED_ID, new JsonLongParser(FEED_ID));
            putParserHelper(FEED_NAME, new JsonStringParser(FEED_NAME));
        }

        @Override
        public final String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public final String getIdColumnName() {
            return FEED_ID;
        }

        @Override
        public final String getSqlCreateString() {
            // FEED_ID is declared INTEGER PRIMARY KEY, which makes it an alias for the SQLite
            // rowid.
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + FEED_ID + " INTEGER PRIMARY KEY," + FEED_NAME + " TEXT)";
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList(TABLE_NAME);
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.FEED;
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public final Model loadModel(Cursor c) {
            // Reads both columns from the row the cursor is on, so the cursor must be positioned
            // on a valid row.
            Feed feed = new Feed();
            feed.id = readLong(c, FEED_ID);
            feed.name = readString(c, FEED_NAME);
            return feed;
        }
    }
}
