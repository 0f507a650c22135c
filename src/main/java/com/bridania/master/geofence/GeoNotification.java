/*
 * Models a location-triggered message stored in the GeoNotifications table and turned into a Play
 * Services Geofence. The static LOADER builds instances from database cursors. It takes latitude
 * and longitude at load time from the linked stage row rather than from this table, and it creates
 * the table if a read finds it missing. Instances decide whether they should still fire through
 * isValid, which combines the display-count limit with a start/end time window. They write
 * themselves back with pushToDB, an insert-or-update keyed by id. Equality is by id alone, which
 * is what list lookups elsewhere compare.
 */
package com.bridania.master.geofence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GeoNotification extends Model {

    private static final String TAG = "GeoNotification";

    /**
     * Shared loader instance; getModelType delegates to it, so every GeoNotification reports the
     * loader's model type.
     */
    public static final GeoNotificationModelLoader LOADER = new GeoNotificationModelLoader();

    public long mId;
    /**
     * Radius passed straight to Geofence.Builder.setCircularRegion, which takes metres.
     */
    public long mRadius;
    public String mMessage;
    /**
     * Start and end bounds compared with TimeUtils.getCurrentTime() in isValid; both bounds are
     * inclusive.
     */
    public long mStartDate;
    public long mEndDate;
    /**
     * 0 means the link points to a stage (see resolveLatLng); with any other value the location
     * starts at (0,0) before the fallback in resolveLatLng.
     */
    public int mLinkingTypeId;
    public long mLinkingId;
    public int mMaxDisplayCount;
    public int mDisplayCount;
    /**
     * Chooses the trigger: true fires on entering the circle, false on leaving it.
     */
    public boolean mDisplayOnEntry;
    /**
     * Not a table column: the loader fills it from the linked stage or from test data, and
     * getContentValues never writes it.
     */
    public double mLat;
    public double mLon;

    public GeoNotification() {
    }

    public GeoNotification(long mId, long mRadius, String mMessage, long mStartDate, long mEndDate, int mLinkingTypeId, long mLinkingId, int mMaxDisplayCount, int mDisplayCount, boolean mDisplayOnEntry, double mLat, double mLon) {
        this.mId = mId;
        this.mRadius = mRadius;
        this.mMessage = mMessage;
        this.mStartDate = mStartDate;
        this.mEndDate = mEndDate;
        this.mLinkingTypeId = mLinkingTypeId;
        this.mLinkingId = mLinkingId;
        this.mMaxDisplayCount = mMaxDisplayCount;
        this.mDisplayCount = mDisplayCount;
        this.mDisplayOnEntry = mDisplayOnEntry;
        this.mLat = mLat;
        this.mLon = mLon;
    }

    public GeoNotification(Long id) {
        this.mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Raises the count by one and persists it; once the count reaches mMaxDisplayCount, isValid
     * returns false, so updateGeoFences will not register this notification again.
     */
    public void incrementDisplayCount() {
        new StringBuilder("Incrementing GeoNotification: ").append(mId);
        mDisplayCount++;
        pushToDB();
        Database database = DatabaseFactory.getAppDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.DISPLAY_COUNT, mDisplayCount);
        database.update("GeoNotifications", values, Columns.GEOFENCE_ID + "=?", new String[]{String.valueOf(mId)});
    }

    public Geofence toGeofence() {
        // The request id is the numeric id as a string, which is the form GeofenceManager uses for
        // ignore and removal ids; the fence itself never expires, so time limits are applied only
        // by isValid before registration.
        return new Geofence.Builder().setRequestId(String.valueOf(mId)).setTransitionTypes(mDisplayOnEntry ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT).setCircularRegion(mLat, mLon, mRadius).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    public boolean isValid()
    {
        // The count is checked first; e.g. with max 3 and count 3 the limit is already reached and
        // the time window is not consulted.
        if (hasReachedDisplayLimit())
        {
            return false;
        }

        long now = TimeUtils.getCurrentTime();
        // Both ends are inclusive: with start 100 and end 200, now 100 or 200 is inside, while 99
        // or 201 is outside.
        boolean isOutsideTimeFrame = mStartDate > now || now > mEndDate;

        return !isOutsideTimeFrame;
    }

    public boolean hasReachedDisplayLimit()
    {
        // A max of 0 or less counts as reached from the start, so such a notification is never
        // valid.
        return mDisplayCount >= mMaxDisplayCount;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }

    /**
     * Holds exactly the table columns, so latitude and longitude are never stored; they are
     * recomputed on every load.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.GEOFENCE_ID,  mId);
        values.put(Columns.RADIUS,  mRadius);
        values.put(Columns.MESSAGE,  mMessage);
        values.put(Columns.START_DATE,  mStartDate);
        values.put(Columns.END_DATE,  mEndDate);
        values.put(Columns.LINKING_TYPE_ID,  mLinkingTypeId);
        values.put(Columns.LINKING_ID,  mLinkingId);
        values.put(Columns.MAX_DISPLAY_COUNT,  mMaxDisplayCount);
        values.put(Columns.DISPLAY_COUNT,  mDisplayCount);
        values.put(Columns.DISPLAY_ON_ENTRY,  mDisplayOnEntry);
        return values;
    }

    // Reloads this notification's fields from the database
    public void updateModel() {
        // getGeoNotification returns a default-constructed object, not null, when no row has this
        // id, so a missing row resets these fields to defaults; mId itself is never overwritten.
        GeoNotification newObj = LOADER.getGeoNotification(mId);
        if (newObj != null) {
            mRadius = newObj.mRadius;
            mMessage = newObj.mMessage;
            mStartDate = newObj.mStartDate;
            mEndDate = newObj.mEndDate;
            mLinkingTypeId = newObj.mLinkingTypeId;
            mLinkingId = newObj.mLinkingId;
            mMaxDisplayCount = newObj.mMaxDisplayCount;
            mDisplayCount = newObj.mDisplayCount;
            mDisplayOnEntry = newObj.mDisplayOnEntry;
            mLat = newObj.mLat;
            mLon = newObj.mLon;
        }
    }

    public void pushToDB() {
        // Upsert: looks the id up first, then updates the existing row or inserts a new one, so
        // pushing the same notification twice leaves one row.
        ContentValues values = getContentValues();
        long id = 0;
        try{
            // If the id cannot be read from the values, 0 is used as the key.
            id = values.getAsLong(Columns.GEOFENCE_ID);
        }catch(Exception e){
            e.printStackTrace();
        }
        Database database = DatabaseFactory.getAppDatabase();
        Cursor cursor = database.rawQuery("SELECT " + Columns.GEOFENCE_ID + " FROM " + Columns.TABLE_NAME +
                " WHERE " + Columns.GEOFENCE_ID + "=?", new String[]{String.valueOf(id)});
        boolean exists = cursor.moveToFirst();
        cursor.close();

        if(exists){
            database.update(Columns.TABLE_NAME, values, Columns.GEOFENCE_ID + "=?", new String[]{String.valueOf(id)});
        }else{
            database.insert(Columns.TABLE_NAME,values);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two instances with different messages or counts but the same
        // id are equal; GeofenceManager's List.contains relies on this.
        if (o instanceof GeoNotification) {
            return (mId == ((GeoNotification)o).mId);
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        String val = "--------------" + super.toString() + "--------------";
        val += "\n" + "mId" + ":" + mId;
        val += "\n" + "mRadius" + ":" + mRadius;
        val += "\n" + "mMessage" + ":" + mMessage;
        val += "\n" + "mStartDate" + ":" + mStartDate;
        val += "\n" + "mEndDate" + ":" + mEndDate;
        val += "\n" + "mLinkingTypeId" + ":" + mLinkingTypeId;
        val += "\n" + "mLinkingId" + ":" + mLinkingId;
        val += "\n" + "mMaxDisplayCount" + ":" + mMaxDisplayCount;
        val += "\n" + "mDisplayCount" + ":" + mDisplayCount;
        val += "\n" + "mDisplayOnEntry" + ":" + mDisplayOnEntry;
        val += "\n" + "mLat" + ":" + mLat;
        val += "\n" + "mLon" + ":" + mLon;
        val += "\n" + "--------------" + super.toString() + "--------------";
        return val;
    }

    /**
     * Maps between parsed fields, cursor rows and the GeoNotifications table: the constructor
     * registers one parser per field, loadModel turns a row into an instance, and the query
     * helpers read the whole table or a single id.
     */
    public static class GeoNotificationModelLoader extends ModelLoader {

        protected GeoNotificationModelLoader() {
            super();
            // Each parser is keyed and named by its column; latitude and longitude have none,
            // since loadModel derives them from the linked stage.
            putParserHelper(Columns.GEOFENCE_ID, new JsonLongParser(Columns.GEOFENCE_ID));
            putParserHelper(Columns.RADIUS, new JsonLongParser(Columns.RADIUS));
            putParserHelper(Columns.MESSAGE, new JsonStringParser(Columns.MESSAGE));
            putParserHelper(Columns.START_DATE, new JsonLongParser(Columns.START_DATE));
            putParserHelper(Columns.END_DATE, new JsonLongParser(Columns.END_DATE));
            putParserHelper(Columns.LINKING_TYPE_ID, new JsonLongParser(Columns.LINKING_TYPE_ID));
            putParserHelper(Columns.LINKING_ID, new JsonLongParser(Columns.LINKING_ID));
            putParserHelper(Columns.MAX_DISPLAY_COUNT, new JsonLongParser(Columns.MAX_DISPLAY_COUNT));
            putParserHelper(Columns.DISPLAY_COUNT, new JsonLongParser(Columns.DISPLAY_COUNT));
            putParserHelper(Columns.DISPLAY_ON_ENTRY, new JsonBooleanParser(Columns.DISPLAY_ON_ENTRY));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.GEOFENCE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The table name doubles as the only supported subpackage name.
            return Arrays.asList(Columns.TABLE_NAME);
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(Columns.TABLE_NAME).append("(");
            builder.append(Columns.GEOFENCE_ID).append(" INTEGER PRIMARY KEY,");
            builder.append(Columns.RADIUS).append(" INTEGER,");
            builder.append(Columns.MESSAGE).append(" TEXT,");
            builder.append(Columns.START_DATE).append(" INTEGER,");
            builder.append(Columns.END_DATE).append(" INTEGER,");
            builder.append(Columns.LINKING_TYPE_ID).append(" INTEGER,");
            builder.append(Columns.LINKING_ID).append(" INTEGER,");
            builder.append(Columns.MAX_DISPLAY_COUNT).append(" INTEGER,");
            builder.append(Columns.DISPLAY_COUNT).append(" INTEGER,");
            builder.append(Columns.DISPLAY_ON_ENTRY).append(" INTEGER");
            builder.append(")");
            return builder.toString();
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // This loader offers no table hash map; any caller reaching it gets
            // UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public Model loadModel(Cursor cursor) {
            GeoNotification object = new GeoNotification();
            object.mId = readLong(cursor, Columns.GEOFENCE_ID);
            object.mRadius = readLong(cursor, Columns.RADIUS);
            object.mMessage = readString(cursor, Columns.MESSAGE);
            object.mStartDate = readLong(cursor, Columns.START_DATE);
            object.mEndDate = readLong(cursor, Columns.END_DATE);
            object.mLinkingTypeId = readInt(cursor, Columns.LINKING_TYPE_ID);
            object.mLinkingId = readLong(cursor, Columns.LINKING_ID);
            object.mMaxDisplayCount = readInt(cursor, Columns.MAX_DISPLAY_COUNT);
            object.mDisplayCount = readInt(cursor, Columns.DISPLAY_COUNT);
            object.mDisplayOnEntry = readBoolean(cursor, Columns.DISPLAY_ON_ENTRY);

            LatLng ll = resolveLatLng(object);
            object.mLat = ll.latitude;
            object.mLon = ll.longitude;

            return object;
        }

        private LatLng resolveLatLng(GeoNotification object) {
            // Starts at (0,0), the same values the fallback below tests for.
            LatLng ll = new LatLng(0,0);

            // Linking type 0 refers to a stage
            if (object.mLinkingTypeId == 0) {
                // If several stage rows match, the loop keeps the last one's coordinates; if none
                // match, the point stays at (0,0).
                Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT Latitude, Longitude FROM " + Stage.LOADER.getTableName() + " WHERE " + Stage.LOADER.getIdColumnName() + "=" + object.mLinkingId);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            ll = new LatLng(readDouble(cursor, "Latitude"), readDouble(cursor, "Longitude"));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

            // By operator precedence the test location is used whenever the longitude is 0, and
            // also when test data is loaded and the latitude is 0.
            if ((GeofenceManager.getGeofenceManager().hasTestDataLoaded() && ll.latitude == 0) || ll.longitude == 0)
                ll = GeofenceTestData.getTestLatLng(object);

            return ll;
        }

        public List<GeoNotification> getAllGeoNotification() {
            List<GeoNotification> items = new ArrayList<GeoNotification>();
            String query;
            Cursor cursor;
            try {
                // A missing table raises SQLiteException here; the catch creates the table from
                // getSqlCreateString and returns the empty list, so the first call on a fresh
                // database yields no items.
                query = "SELECT * FROM " + Columns.TABLE_NAME;
                cursor = DatabaseFactory.getAppDatabase().rawQuery(query);
            } catch (SQLiteException ex) {
                // table doesn't exist yet
                Database db = DatabaseFactory.getAppDatabase();
                db.execSQL(getSqlCreateString());
                return items;
            }

            if (cursor.moveToFirst()) {
                do {
                    // Each row goes through loadModel, so every item linked to a stage costs one
                    // extra stage query.
                    GeoNotification item = (GeoNotification) LOADER.loadModel(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();

            return items;
        }

        public GeoNotification getGeoNotification(long id) {
            // On no match the default-constructed object is returned, with id 0 and zeroed fields,
            // never null.
            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + GeoNotification.Columns.TABLE_NAME + " WHERE " + GeoNotification.Columns.GEOFENCE_ID + "=" + id);
            GeoNotification object = new GeoNotification();
            try {
                if (cursor.moveToFirst()) {
                    object = (GeoNotification) (LOADER.loadModel(cursor));
                }
            } finally {
                cursor.close();
            }

            return object;
        }

        @Override
        public String getIdColumnName() {
            return Columns.GEOFENCE_ID;
        }

        @Override
        public String getTableName() {
            return Columns.TABLE_NAME;
        }

    }

    public interface Columns
    {
        /**
         * Column names shared by the SQL, ContentValues and the parser keys; renaming one changes
         * the schema and the parser key together.
         */
        String TABLE_NAME = "GeoNotifications";

        String GEOFENCE_ID = "GeoNotificationId";
        String RADIUS = "Radius";
        String MESSAGE = "Message";
        String START_DATE = "StartDate";
        String END_DATE = "EndDate";
        String LINKING_TYPE_ID = "LinkingTypeId";
        String LINKING_ID = "LinkingId";
        String MAX_DISPLAY_COUNT = "MaxDisplayCount";
        String DISPLAY_COUNT = "DisplayCount";
        String DISPLAY_ON_ENTRY = "DisplayOnEntry";
    }
}
