/*
 * Models an event picked for the featured list, stored in FeaturedEvents with a featured type,
 * sort order and removed flag, and makes it Parcelable so it can be written to and rebuilt from a
 * Parcel. The nested loader supplies the schema, JSON parsers and cursor mapping. The two static
 * queries both read the whole table ordered by SortOrder through that loader. getFeaturedEvents
 * returns the models as stored, while getAllFeaturedEvents returns only the event ids that
 * ModelQueries.getEventIsFeatured accepts. The Parcel constructor and writeToParcel must handle
 * fields in the same order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FeaturedEvent extends Model implements Parcelable {

    public static final String KEY_TABLE_NAME = "FeaturedEvents";

    public static final String KEY_ID = "FestAppFeaturedEventId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_EVENT_TYPE_ID = "FeaturedEventTypeId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_IS_REMOVED = "IsRemoved";

    public static final ModelLoader LOADER = new FeaturedEventLoader();

    public static final long NO_ID = -1;

    private long featuredEventId;
    private long eventId;
    private long featuredEventTypeId;
    private int sortOrder;
    private boolean removed;

    /**
     * Leaves every field at its Java default (0 and false) until the loader or the Parcel
     * constructor fills it.
     */
    public FeaturedEvent() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: featured id, event id, type id, sort order,
     * then removed as an int where 1 means true and any other value false.
     */
    public FeaturedEvent(Parcel in) {
        this.featuredEventId = in.readLong();
        this.eventId = in.readLong();
        this.featuredEventTypeId = in.readLong();
        this.sortOrder = in.readInt();
        this.removed = (in.readInt() == 1);
    }

    @Override
    public long getId() {
        return this.featuredEventId;
    }

    public long getEventId() { return eventId; }

    public long getFeaturedEventTypeId() { return featuredEventTypeId; }

    public int getSortOrder() { return sortOrder; }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }

    /**
     * Puts id, event id, sort order and the removed flag into the caller's ContentValues,
     * replacing any entries under those keys. It returns that same object so the call can be
     * chained.
     */
    public ContentValues getContentValues(ContentValues contentValues) {
        contentValues.put(KEY_ID, featuredEventId);
        contentValues.put(KEY_EVENT_ID, eventId);
        contentValues.put(KEY_SORT_ORDER, sortOrder);
        contentValues.put(KEY_IS_REMOVED, removed);

        return contentValues;
    }

    /**
     * Returns event ids, not featured-event ids, in SortOrder order, keeping a row only when
     * ModelQueries.getEventIsFeatured accepts its event. For example, rows for events 7 and 9
     * where only 9 passes give [9]. A null cursor yields an empty list.
     */
    public static ArrayList<Long> getAllFeaturedEvents() {

        ArrayList<Long> featuredEventIds = new ArrayList<>();

        Database db = DatabaseFactory.getAppDatabase();
        String query = "SELECT * FROM " + KEY_TABLE_NAME
                + " ORDER BY " + KEY_SORT_ORDER + " ASC";

        Cursor cursor = db.rawQuery(query);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FeaturedEvent featuredEvent = (FeaturedEvent) LOADER.loadModel(cursor);
                        // The check is given the same database handle that produced the cursor,
                        // while the cursor is still open.
                        if (ModelQueries.getEventIsFeatured(db, featuredEvent.getEventId())) {
                            featuredEventIds.add(featuredEvent.getEventId());
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // finally closes the cursor even if loading a row or the featured check throws.
                cursor.close();
            }
        }

        return featuredEventIds;
    }

    /**
     * Unlike getAllFeaturedEvents, applies no filter, so rows with IsRemoved set are returned as
     * well.
     */
    public static ArrayList<FeaturedEvent> getFeaturedEvents() {

        ArrayList<FeaturedEvent> featuredEvents = new ArrayList<>();

        Database db = DatabaseFactory.getAppDatabase();
        String query = "SELECT * FROM " + KEY_TABLE_NAME
                + " ORDER BY " + KEY_SORT_ORDER + " ASC";

        Cursor cursor = db.rawQuery(query);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FeaturedEvent featuredEvent = (FeaturedEvent) LOADER.loadModel(cursor);
                        featuredEvents.add(featuredEvent);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return featuredEvents;
    }

    private static final class FeaturedEventLoader extends ModelLoader {

        /**
         * Calling getIdColumnName from the constructor works because it only returns a constant
         * and reads no instance state.
         */
        protected FeaturedEventLoader() {
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            putParserHelper(KEY_EVENT_TYPE_ID, new JsonLongParser(KEY_EVENT_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
        }

        @Override
        public String getSqlCreateString() {
            // Column names reuse the KEY_ constants, so the schema, parser keys and loadModel
            // refer to the same strings.
            return "CREATE TABLE IF NOT EXISTS " + getTableName()
                    + "(" + getIdColumnName() + " LONG PRIMARY KEY,"
                    + KEY_EVENT_ID + " LONG,"
                    + KEY_EVENT_TYPE_ID + " LONG,"
                    + KEY_SORT_ORDER + " INTEGER,"
                    + KEY_IS_REMOVED + " INTEGER)";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        /**
         * Builds a FeaturedEvent from the cursor's current row, including featuredEventTypeId.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            FeaturedEvent featuredEvent = new FeaturedEvent();

            featuredEvent.featuredEventId = readLong(cursor, getIdColumnName());
            featuredEvent.eventId = readLong(cursor, KEY_EVENT_ID);
            featuredEvent.featuredEventTypeId = readLong(cursor, KEY_EVENT_TYPE_ID);
            featuredEvent.sortOrder = readInt(cursor, KEY_SORT_ORDER);
            featuredEvent.removed = readBoolean(cursor, KEY_IS_REMOVED);

            return featuredEvent;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }

    @Override
    public int describeContents() {
        // 0 tells the Parcelable framework that this object holds no file descriptors or other
        // special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor; a new field has to go in
        // at the same position in both.
        dest.writeLong(this.featuredEventId);
        dest.writeLong(this.eventId);
        dest.writeLong(this.featuredEventTypeId);
        dest.writeInt(this.sortOrder);
        // The boolean travels as 1 or 0, matched by the == 1 test on read.
        dest.writeInt(this.removed ? 1 : 0);
    }

    /**
     * Static CREATOR that the Android Parcelable framework uses to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<FeaturedEvent> CREATOR = new Parcelable.Creator<FeaturedEvent>() {
        @Override
        public FeaturedEvent createFromParcel(Parcel source) {
            return new FeaturedEvent(source);
        }

        @Override
        public FeaturedEvent[] newArray(int size) {
            return new FeaturedEvent[size];
        }
    };

}
