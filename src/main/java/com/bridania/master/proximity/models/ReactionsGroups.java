/*
 * Maps a reactions group between server JSON and the local "reactions_groups" table. fromJson
 * fills only the fields the server sends, so intervalStart and firedCount keep whatever the passed
 * object held. getReactionsGroupsForId rebuilds a group field by field from its row. The report
 * built for a group is always an empty JSON object.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONObject;

public class ReactionsGroups extends ProximityBaseModel {

    private static final String LOG_TAG = "ReactionsGroups";
    /**
     * Static count of ReactionsGroups objects constructed. It is incremented on every constructor
     * call, including each row loaded by getReactionsGroupsForId.
     */
    public static int reactionsGroupsObjectCount = 0;

    public static void incrementObjectCountAndPrint() {
        reactionsGroupsObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        new StringBuilder("Created new ReactionsGroups object. Total count = ").append(reactionsGroupsObjectCount);
    }

    public ReactionsGroups() {
        super();
        incrementObjectCountAndPrint();
    }

    /* Static table columns */
    public static final class Columns {

        public static final String TABLE_NAME = "reactions_groups";

        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_REMOVED = "isRemoved";
        public static final String KEY_INTERVAL_START = "interval_start";
        public static final String KEY_MAX_DISPLAYS = "max_displays";
        public static final String KEY_FIRED_COUNT = "fired_count";
    }

    public long id;
    public String name;
    public long interval;
    public long intervalStart;
    public boolean isRemoved;
    public int maxDisplays;
    public int firedCount;

    /**
     * Fills the passed object and returns it, or returns null for null JSON. A missing id,
     * interval or max_displays becomes -1, and a missing name becomes "Unknown". interval is kept
     * as given, with no scaling by 1000.
     */
    public static ReactionsGroups fromJson(ReactionsGroups group, JSONObject json) {

        if(json == null) {
            return null;
        }

        group.id = json.optLong("id", -1);
        group.name = json.optString("name", "Unknown");
        group.interval = json.optLong("interval", -1);
        group.maxDisplays = json.optInt("max_displays", -1);

        return group;
    }

    @Override
    protected String getTableName() {

        return Columns.TABLE_NAME;
    }
    @Override
    public JSONObject createReport(Location location) {

        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }


    @Override
    protected String getIdKey() {
        return Columns.KEY_ID;
    }

    public static String getSqlCreateString() {

        return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append(Columns.TABLE_NAME).append("(")
                .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,").append(Columns.KEY_NAME).append(" STRING,")
                .append(Columns.KEY_INTERVAL).append(" INTEGER,").append(Columns.KEY_INTERVAL_START).append(" INTEGER,")
                .append(Columns.KEY_MAX_DISPLAYS).append(" INTEGER,").append(Columns.KEY_FIRED_COUNT).append(" INTEGER")
                .append(")").toString();
    }

    /**
     * isRemoved is always written as false, whatever the field holds. intervalStart and firedCount
     * are written from the object, so a group filled only by fromJson writes the values those two
     * fields already had.
     */
    protected ContentValues getAllDeviceContentValues() {

        ContentValues cv = new ContentValues();
        cv.put(Columns.KEY_ID, this.id);
        cv.put(Columns.KEY_NAME, this.name);
        cv.put(Columns.KEY_INTERVAL, this.interval);
        cv.put(Columns.KEY_INTERVAL_START, this.intervalStart);
        cv.put(Columns.KEY_MAX_DISPLAYS, this.maxDisplays);
        cv.put(Columns.KEY_FIRED_COUNT, this.firedCount);
        cv.put(Columns.KEY_REMOVED, false);

        return cv;
    }

    /**
     * Unlike Reaction and Rule, nothing is removed here. Writes driven by JSON carry the full
     * column set, including interval_start and fired_count.
     */
    @Override
    protected ContentValues getJSONContentValues() {

        return getAllDeviceContentValues();
    }

    /**
     * id is the primary key, so at most one row matches. Returns null when no row matches or when
     * reading fails, and prints the exception. isRemoved is not read and stays false.
     */
    public static ReactionsGroups getReactionsGroupsForId(long id) {

        ReactionsGroups group = null;
        Database database = DatabaseFactory.getProximityDatabase();
        String query = "SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + " = " + id;

        Cursor c = database.rawQuery(query);

        try {
            if(c.moveToFirst()) {

               do {

                   if(c != null) {
                       ReactionsGroups current = new ReactionsGroups();
                       current.id = c.getLong(c.getColumnIndex(Columns.KEY_ID));
                       current.name = c.getString(c.getColumnIndex(Columns.KEY_NAME));
                       current.interval = c.getLong(c.getColumnIndex(Columns.KEY_INTERVAL));
                       current.intervalStart = c.getLong(c.getColumnIndex(Columns.KEY_INTERVAL_START));
                       current.maxDisplays = c.getInt(c.getColumnIndex(Columns.KEY_MAX_DISPLAYS));
                       current.firedCount = c.getInt(c.getColumnIndex(Columns.KEY_FIRED_COUNT));
                       group = current;
                   }
               } while(c.moveToNext());
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return group;
    }
}
