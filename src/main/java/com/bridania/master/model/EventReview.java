/*
 * Holds a review of an event read from the EventReviews table and exposes it through ReviewModel,
 * filling only the event id. The nested loader registers JSON parsers for the content columns and
 * builds the table with an auto-incremented ReviewId and an IsDirty flag. It also maps a cursor
 * row onto every field. clearDirty keeps the in-memory flag and the stored row in step by
 * resetting both.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventReview extends Model implements ReviewModel {

    /**
     * LOADER is initialised before the KEY_ constants below; this works because those are
     * compile-time string constants the compiler inlines, so the loader constructor never sees
     * null keys.
     */
    public static final ModelLoader LOADER = new EventReviewLoader();

    public static final String KEY_TABLE = "EventReviews";
    public static final String KEY_ID = "ReviewId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_RATING = "Rating";
    public static final String KEY_TITLE = "ReviewTitle";
    public static final String KEY_TEXT = "ReviewText";
    public static final String KEY_TIME = "CreatedOn";

    public static final String KEY_EXTRA_A = "ExtraA";
    public static final String KEY_EXTRA_B = "ExtraB";
    public static final String KEY_EXTRA_C = "ExtraC";
    public static final String KEY_EXTRA_D = "ExtraD";

    /**
     * Column read into the dirty field; clearDirty writes 0 here for this review's row.
     */
    public static final String KEY_IS_DIRTY = "IsDirty";


    private long reviewId;
    private long eventId;
    private int rating;
    private String title;
    private String reviewText;
    private long createdOn;
    private boolean dirty;

    private EventReview() {
    }

    @Override
    public long getId() {
        return reviewId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
    }

    @Override
    public long getMapPinId() {
        // An event review is attached to no map pin, vendor or menu item, so these ReviewModel ids
        // are 0 here.
        return 0;
    }

    @Override
    public long getEventId() {
        return eventId;
    }

    @Override
    public long getVendorId() {
        return 0;
    }

    @Override
    public long getMenuItemId() {
        return 0;
    }

    @Override
    public long getReviewDateTime() {
        return createdOn;
    }

    @Override
    public int getRating() {
        return rating;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getReviewText() {
        return reviewText;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Clears the flag in memory first, then updates IsDirty to 0 on the row whose ReviewId equals
     * this review's id, giving a where clause such as ReviewId=42. The id is a long concatenated
     * into the clause, so no argument array is passed.
     */
    public void clearDirty() {
        this.dirty = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IS_DIRTY, 0);
        DatabaseFactory.getAppDatabase().update(KEY_TABLE, contentValues,
                KEY_ID + "=" + reviewId);
    }

    private static final class EventReviewLoader extends ModelLoader {

        private EventReviewLoader() {
            // Only the five content fields get parsers; ReviewId is filled by AUTOINCREMENT and
            // IsDirty has no parser.
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            putParserHelper(KEY_RATING, new JsonLongParser(KEY_RATING));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_TEXT, new JsonStringParser(KEY_TEXT));
            putParserHelper(KEY_TIME, new JsonLongParser(KEY_TIME));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_REVIEW;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Copies every column, including IsDirty, from the row the cursor is on, so the
            // returned review carries the row's pending flag.
            EventReview eventReview = new EventReview();

            eventReview.reviewId = readLong(cursor, KEY_ID);
            eventReview.eventId = readLong(cursor, KEY_EVENT_ID);
            eventReview.rating = readInt(cursor, KEY_RATING);
            eventReview.title = readString(cursor, KEY_TITLE);
            eventReview.reviewText = readString(cursor, KEY_TEXT);
            eventReview.createdOn = readLong(cursor, KEY_TIME);
            eventReview.dirty = readBoolean(cursor, KEY_IS_DIRTY);

            return eventReview;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public String getSqlCreateString() {
            // AUTOINCREMENT makes SQLite assign a new, never-reused ReviewId whenever a row is
            // inserted without one.
            return "CREATE TABLE IF NOT EXISTS " + getTableName()
                    + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_EVENT_ID + " INTEGER,"
                    + KEY_RATING + " INTEGER,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_TEXT + " TEXT,"
                    + KEY_TIME + " INTEGER,"
                    + KEY_IS_DIRTY + " INTEGER)";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

    }

}
