/*
 * Stores a reminder for one event, keyed by the event id, together with its start time, an
 * hours-and-minutes offset, and the related artist and stage ids. Alerts are saved through
 * ModelCore.persistData into the EventAlert table of the app database and are read back by the
 * nested loader through ModelCore.requestModel. Deletion is a soft delete that sets the removed
 * flag and saves the row again.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * getId returns eventId, so each event can hold at most one alert row, since EventId is the
 * table's primary key.
 */
public class EventAlert extends Model {

    public static final ModelLoader LOADER = new EventAlertLoader();

    /**
     * These keys are used as both the column names and the content keys, so getContentValues,
     * loadModel and getSqlCreateString stay in step through them.
     */
    public static final String KEY_TABLE_NAME           = "EventAlert";
    public static final String KEY_EVENT_ID             = "EventId";
    public static final String KEY_EVENT_START_TIME     = "EventStartTime";
    public static final String KEY_HOURS_BEFORE         = "HoursBefore";
    public static final String KEY_MINUTES_BEFORE       = "MinutesBefore";
    public static final String KEY_ARTIST_ID            = "ArtistId";
    public static final String KEY_STAGE_ID             = "StageId";
    public static final String KEY_IS_REMOVED           = "IsRemoved";

    private long eventId;
    private long eventStartTime;
    private int hoursBefore;
    private int minutesBefore;
    private long artistId;
    private long stageId;
    private boolean removed;

    @Override
    public long getId() {
        return eventId;
    }

    public void setId(long id) {
        this.eventId = id;
    }

    public long getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(long startTime) {
        eventStartTime = startTime;
    }

    public int getHoursBefore() {
        return hoursBefore;
    }

    public void setHoursBefore(int hours) {
        hoursBefore = hours;
    }

    public int getMinutesBefore() {
        return minutesBefore;
    }

    public void setMinutesBefore(int minutes) {
        minutesBefore = minutes;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public long getStageId() {
        return stageId;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setIsRemoved(boolean removed) {
        this.removed = removed;
    }

    public void save() {
        // Hands the row to ModelCore together with the table and the id column; how an existing
        // EventId is handled is decided by persistData.
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), KEY_TABLE_NAME, KEY_EVENT_ID, getContentValues());
    }

    /**
     * The row stays in the table with IsRemoved set, so readers have to check isRemoved to skip
     * deleted alerts.
     */
    public void delete() {
        setIsRemoved(true);
        save();
    }

    /**
     * Builds a fresh ContentValues each call; removed is stored as a boolean in the INTEGER
     * IsRemoved column and read back with readBoolean.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues =  new ContentValues();
        contentValues.put(KEY_EVENT_ID, eventId);
        contentValues.put(KEY_EVENT_START_TIME, eventStartTime);
        contentValues.put(KEY_HOURS_BEFORE, hoursBefore);
        contentValues.put(KEY_MINUTES_BEFORE, minutesBefore);
        contentValues.put(KEY_ARTIST_ID, artistId);
        contentValues.put(KEY_STAGE_ID, stageId);
        contentValues.put(KEY_IS_REMOVED, removed);

        return contentValues;
    }

    /**
     * Returns null when ModelCore throws, after printing the stack trace, so callers must check
     * for null.
     */
    public static EventAlert getEventAlertFromId(long eventId) {
        EventAlert eventAlert = null;
        try {
            eventAlert = (EventAlert) ModelCore.getCore().requestModel(ModelType.EVENT_ALERT, eventId);
        } catch (Exception pModelCoreException) {
            pModelCoreException.printStackTrace();
        }
        return eventAlert;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ALERT;
    }

    /**
     * Calls delete on the table with a null selection; the table definition itself is left in
     * place.
     */
    public static void dropDBTable(Database db) {
        db.delete(KEY_TABLE_NAME, null);
    }

    private static final class EventAlertLoader extends ModelLoader {

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ALERT;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_EVENT_ID;
        }

        /**
         * Rebuilds an alert from a cursor row using the same column keys that getContentValues
         * writes.
         */
        @Override
        public Model loadModel(Cursor cur) {
            EventAlert eventAlert = new EventAlert();

            eventAlert.setId(readLong(cur, KEY_EVENT_ID));
            eventAlert.setEventStartTime(readLong(cur, KEY_EVENT_START_TIME));
            eventAlert.setHoursBefore(readInt(cur, KEY_HOURS_BEFORE));
            eventAlert.setMinutesBefore(readInt(cur, KEY_MINUTES_BEFORE));
            eventAlert.setArtistId(readLong(cur, KEY_ARTIST_ID));
            eventAlert.setStageId(readLong(cur, KEY_STAGE_ID));
            eventAlert.setIsRemoved(readBoolean(cur, KEY_IS_REMOVED));

            return eventAlert;
        }

        /**
         * Builds the CREATE TABLE statement from the KEY constants, with EventId as the integer
         * primary key.
         */
        @Override
        public String getSqlCreateString() {
            String sql = "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(";

            sql += KEY_EVENT_ID + " INTEGER PRIMARY KEY";
            sql += "," + KEY_EVENT_START_TIME + " INTEGER";
            sql += "," + KEY_HOURS_BEFORE + " INTEGER";
            sql += "," + KEY_MINUTES_BEFORE + " INTEGER";
            sql += "," + KEY_ARTIST_ID + " INTEGER";
            sql += "," + KEY_STAGE_ID + " INTEGER";
            sql += "," + KEY_IS_REMOVED + " INTEGER";
            sql += ")";

            return sql;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }
    }
}
