/*
 * Stores a single review of a vendor, with an optional menu item id, a timestamp, a rating, a
 * title and text. It also carries a dirty flag, which is kept both in memory and in the IsDirty
 * column. VendorReviewLoader builds instances from VendorReviews rows, and the private constructor
 * means rows are the only source of instances in the shown code. clearDirty writes the flag change
 * straight to the app database through DatabaseFactory. The event id and map pin id required by
 * ReviewModel are fixed at 0.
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

/**
 * Concrete class that implements ReviewModel interface
 * Represents all data relating to an individual review tied to a non-event vendor
 */
public class VendorReview extends Model implements ReviewModel {

    public static final ModelLoader LOADER = new VendorReviewLoader();

    private long reviewId;
    private long vendorId;
    private long menuItemId;
    private long reviewDateTime;
    private int rating;
    private String title;
    private String reviewText;
    private boolean dirty;

    private VendorReview() { }

    @Override
    public String toString(){
        // Puts each field into a "Name: value ; " pair. Null title or text appears as "null".
        String reviewData = new String();

        reviewData += "ReviewId: " + reviewId + " ; ";
        reviewData += "VendorId: " + vendorId + " ; ";
        reviewData += "ReviewDateTime: " + reviewDateTime + " ; ";
        reviewData += "Rating: " + rating + " ; ";
        reviewData += "Title: " + title + " ; ";
        reviewData += "MenuItemId: " + menuItemId + " ; ";
        reviewData += "ReviewText: " + reviewText + " ; ";
        reviewData += "IsDirty: " + dirty + " ; ";

        return reviewData;
    }

    /**
     * Review id that belongs to an object
     *
     * @return Unique review id inside the model.
     */
    @Override
    public long getId(){
        return reviewId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_REVIEW;
    }

    @Override
    public long getVendorId() {
        return vendorId;
    }

    @Override
    public long getEventId() {
        // A vendor review has no event, so this is always 0.
        return(0);
    }

    @Override
    public long getMapPinId() {
        // A vendor review has no map pin, so this is always 0.
        return(0);
    }

    @Override
    public long getMenuItemId() {
        return menuItemId;
    }

    @Override
    public long getReviewDateTime() {
        return reviewDateTime;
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
        return(dirty);
    }

    /**
     * Resets the in-memory flag and then updates the VendorReviews table. The row to update is
     * matched by comparing ReviewId with this review's reviewId.
     */
    public void clearDirty() {
        dirty = false;

        // The table and column names here are string literals that repeat the loader's TABLE_NAME,
        // KEY_REVIEW_ID and KEY_REVIEW_IS_DIRTY. Renaming one side without the other would make
        // the update match nothing.
        String where = "ReviewId" + "=?";
        ContentValues values = new ContentValues();
        values.put("IsDirty", 0);

        // Only the row whose ReviewId equals this review's id is changed. The in-memory flag was
        // already cleared above, whatever the update returns.
        DatabaseFactory.getAppDatabase().update("VendorReviews", values, where, new String[]{ String.valueOf(reviewId) });
    }

    private static final class VendorReviewLoader extends ModelLoader {

        private static final String TABLE_NAME = "VendorReviews";

        private static final String KEY_REVIEW_ID = "ReviewId";
        private static final String KEY_VENDOR_ID = "VendorId";
        private static final String KEY_REVIEW_DATETIME = "ReviewDateTime";
        private static final String KEY_RATING = "Rating";
        private static final String KEY_MENU_ITEM = "MenuItemId";
        private static final String KEY_TITLE = "Title";
        private static final String KEY_REVIEW_TEXT = "ReviewText";
        private static final String KEY_REVIEW_IS_DIRTY = "IsDirty";

        /**
         * IsDirty has no JSON parser, so the dirty flag is set only from the database column.
         * Rating is parsed as a long and later read as an int.
         */
        private VendorReviewLoader() {
            super();

            this.putParserHelper(KEY_REVIEW_ID, new JsonLongParser(KEY_REVIEW_ID));
            this.putParserHelper(KEY_VENDOR_ID, new JsonLongParser(KEY_VENDOR_ID));
            this.putParserHelper(KEY_MENU_ITEM, new JsonLongParser(KEY_MENU_ITEM));
            this.putParserHelper(KEY_REVIEW_DATETIME, new JsonLongParser(KEY_REVIEW_DATETIME));
            this.putParserHelper(KEY_RATING, new JsonLongParser(KEY_RATING));
            this.putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            this.putParserHelper(KEY_REVIEW_TEXT, new JsonStringParser(KEY_REVIEW_TEXT));
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.VENDOR_REVIEW;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList(TABLE_NAME);
        }

        @Override
        public final String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public final String getIdColumnName() {
            return KEY_REVIEW_ID;
        }

        @Override
        public final String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TABLE_NAME)
                    .append("(")
                    .append(KEY_REVIEW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(KEY_VENDOR_ID + " INTEGER,")
                    .append(KEY_MENU_ITEM + " INTEGER,")
                    .append(KEY_REVIEW_DATETIME + " INTEGER,")
                    .append(KEY_RATING + " INTEGER,")
                    .append(KEY_TITLE + " TEXT,")
                    .append(KEY_REVIEW_TEXT + " TEXT,")
                    .append(KEY_REVIEW_IS_DIRTY + " INTEGER")
                    .append(")");
            return builder.toString();
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public final Model loadModel(Cursor cursor) {
            VendorReview model = new VendorReview();
            model.reviewId = readLong(cursor, KEY_REVIEW_ID);
            model.vendorId = readLong(cursor, KEY_VENDOR_ID);
            model.menuItemId = readLong(cursor, KEY_MENU_ITEM);
            model.reviewDateTime = readLong(cursor, KEY_REVIEW_DATETIME);
            model.rating = readInt(cursor, KEY_RATING);
            model.title = readString(cursor, KEY_TITLE);
            model.reviewText = readString(cursor, KEY_REVIEW_TEXT);
            // The IsDirty INTEGER column is read back as a boolean.
            model.dirty = readBoolean(cursor, KEY_REVIEW_IS_DIRTY);

            return model;
        }
    }
}
