/*
 * Models a time span in which a reaction may be shown, with a cap on displays and a running
 * display count, and moves it between JSON, ContentValues and a SQLite table. fromJson fills a
 * window from server data, and the ContentValues methods feed the persistence logic of
 * ProximityBaseModel. getFilteredTimeWindows reads back the windows of one reaction that contain a
 * given instant, and getTimeWindowDisplayCount reads one window's stored count. The count is held
 * on the device side only and is left out of the JSON-derived values.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * TimeWindow:
 *
 * Provide a Reaction with a time window within which the reaction will
 * display. It should allow a max count of displays within that window.
 *
 * Each TimeWindow has a timestart, timeend, and display count.
 *
 */
public class TimeWindow extends ProximityBaseModel {

    public static final class Columns {
        public static final String TABLE_NAME = "timeWindows";

        public static final String KEY_ID 			= "id";
        public static final String KEY_REACTION_ID 	= "reactionId";
        public static final String KEY_START_TIME 	= "startTime";
        public static final String KEY_END_TIME 	= "endTime";
        public static final String KEY_COUNT		= "count";
        public static final String MAX_DISPLAYS		= "maxDisplays";
        public static final String KEY_REMOVED      = "isRemoved";
    }

    private static final String logTag = TimeWindow.class.getSimpleName();

    /**
     * Shared across all instances; counts constructor calls in this process.
     */
    public static int timeWindowObjectCount = 0;

    public long id;
    public long reactionId;

    /**
     * Compared with the now argument of getFilteredTimeWindows using strict inequalities, so both
     * must use the same time unit.
     */
    public long startTime;
    public long endTime;

    /**
     * Read from the count column by getFromCursor; fromJson leaves it untouched, so a window
     * passed to fromJson keeps whatever count it already held.
     */
    public int displayCount;
    public int maxDisplays;

    public boolean isRemoved;

    public TimeWindow() {
        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        timeWindowObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        new StringBuilder("Created new TimeWindow object. Total count = ").append(timeWindowObjectCount);
    }

    /**
     * Overwrites the fields of the given window in place and returns that same object, or returns
     * null without touching it when d is null. A missing start becomes -1 and a missing end
     * Long.MAX_VALUE, so a window with neither matches every non-negative now below
     * Long.MAX_VALUE. A missing maxDisplays becomes 0.
     */
    public static TimeWindow fromJson(TimeWindow win, JSONObject d, long reactionId) {
        if (d == null) {
            return null;
        }

        TimeWindow tw = win;
        tw.id = d.optLong(TimeWindow.Columns.KEY_ID, -1L);
        tw.reactionId = reactionId;
        tw.startTime  = ProximityBaseModel.optTimestampInSecStoreInMillis(d, TimeWindow.Columns.KEY_START_TIME, -1L);
        tw.endTime    = ProximityBaseModel.optTimestampInSecStoreInMillis(d, TimeWindow.Columns.KEY_END_TIME, Long.MAX_VALUE);
        tw.maxDisplays = d.optInt(TimeWindow.Columns.MAX_DISPLAYS);
        tw.isRemoved = d.optBoolean(TimeWindow.Columns.KEY_REMOVED, false);
        return tw;
    }

    @Override
    protected ContentValues getAllDeviceContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(TimeWindow.Columns.KEY_ID, this.id);
        cv.put(TimeWindow.Columns.KEY_REACTION_ID, this.reactionId);
        cv.put(TimeWindow.Columns.KEY_START_TIME, this.startTime);
        cv.put(TimeWindow.Columns.KEY_END_TIME, this.endTime);
        cv.put(TimeWindow.Columns.KEY_COUNT, this.displayCount);
        cv.put(TimeWindow.Columns.MAX_DISPLAYS, this.maxDisplays);
        cv.put(TimeWindow.Columns.KEY_REMOVED, this.isRemoved);
        return cv;
    }

    /**
     * Starts from the full device set and drops only the count column, so values built from server
     * data never carry the locally tracked display count.
     */
    @Override
    protected ContentValues getJSONContentValues() {
        ContentValues cv = getAllDeviceContentValues();
        cv.remove(TimeWindow.Columns.KEY_COUNT);
        return cv;
    }

    @Override
    protected String getTableName() {
        return TimeWindow.Columns.TABLE_NAME;
    }

    @Override
    protected String getIdKey() {
        return TimeWindow.Columns.KEY_ID;
    }

    @Override
    public JSONObject createReport(Location currentLoc) {
        return null;
    }

    public static String getSqlCreateString() {

        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE IF NOT EXISTS ");
        s.append(TimeWindow.Columns.TABLE_NAME);
        s.append("(");
        s.append(TimeWindow.Columns.KEY_ID + " INTEGER PRIMARY KEY" + ",");
        s.append(TimeWindow.Columns.KEY_REACTION_ID + " INTEGER" + ",");
        s.append(TimeWindow.Columns.KEY_START_TIME + " INTEGER" + ",");
        s.append(TimeWindow.Columns.KEY_END_TIME + " INTEGER" + ",");
        s.append(TimeWindow.Columns.KEY_COUNT + " INTEGER" + ",");
        s.append(TimeWindow.Columns.MAX_DISPLAYS + " INTEGER");
        s.append(")");

        return s.toString();
    }

    /**
     * Selects rows of this reaction whose start is strictly before now and whose end is strictly
     * after it: with start 1000 and end 2000, now 1500 matches but now 1000 or 2000 does not. An
     * SQLiteException while reading ends the loop silently and returns the rows collected so far.
     * The finally block closes the cursor either way.
     */
    public static List<TimeWindow> getFilteredTimeWindows(long reactionId, long now) {

        List<TimeWindow> ret = new ArrayList<>();

        Cursor c = DatabaseFactory.getProximityDatabase().rawQuery("SELECT * FROM " + TimeWindow.Columns.TABLE_NAME +
                " WHERE " + TimeWindow.Columns.KEY_REACTION_ID + "=" + reactionId +
                " AND " + TimeWindow.Columns.KEY_START_TIME + "<" + now +
                " AND " + TimeWindow.Columns.KEY_END_TIME + ">" + now);

        try {

            if(c.moveToFirst()) {

                do {
                    TimeWindow tw = TimeWindow.getFromCursor(c);
                    ret.add(tw);
                } while(c.moveToNext());

            }

        } catch (SQLiteException e) {
        } finally {
            c.close();
        }


        return ret;
    }

    /**
     * Maps the current row by column name, so the caller must already have positioned the cursor
     * on a row. Each call also raises the instance count through the constructor.
     */
    private static TimeWindow getFromCursor(Cursor c) {

        if(c == null) {
            return null;
        }

        TimeWindow t = new TimeWindow();

        t.id = c.getLong(c.getColumnIndex(TimeWindow.Columns.KEY_ID));
        t.reactionId = c.getLong(c.getColumnIndex(TimeWindow.Columns.KEY_REACTION_ID));
        t.startTime = c.getLong(c.getColumnIndex(TimeWindow.Columns.KEY_START_TIME));
        t.endTime = c.getLong(c.getColumnIndex(TimeWindow.Columns.KEY_END_TIME));
        t.displayCount = c.getInt(c.getColumnIndex(TimeWindow.Columns.KEY_COUNT));
        t.maxDisplays = c.getInt(c.getColumnIndex(TimeWindow.Columns.MAX_DISPLAYS));

        return t;
    }

    /**
     * Returns 0 both when no row has the given id and when the query fails with an
     * SQLiteException, so a missing window looks the same as one never displayed.
     */
    public static int getTimeWindowDisplayCount(long timeWindowId) {
        int count = 0;

        Cursor c = DatabaseFactory.getProximityDatabase().rawQuery("SELECT " + TimeWindow.Columns.KEY_COUNT +
                " FROM " + TimeWindow.Columns.TABLE_NAME +
                " WHERE " + TimeWindow.Columns.KEY_ID + "=" + timeWindowId);
        try{

            if(c.moveToFirst()) {
                count = c.getInt(c.getColumnIndex(TimeWindow.Columns.KEY_COUNT));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return count;
    }

}
