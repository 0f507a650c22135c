/*
 * Maps proximity reactions between server JSON, the local "reactions" SQLite table and outgoing
 * report JSON. Parsing has database side effects: fromJson stores a group link for every group id
 * and passes each usable time window to createOrUpdateFromJSON. The static queries read rows back
 * through fromCursor, returning all rows, one row by id, or the rows linked to a group through the
 * group_reaction table. The two ContentValues builders supply the column values the base model
 * writes, and createReport builds the payload for each event.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reaction extends ProximityBaseModel {

    private static final String LOG_TAG = "Reaction";
    /**
     * Static count of Reaction objects built by the constructor. This includes each row fromCursor
     * reads and each one-argument fromJson call. It is never reset here.
     */
    public static int reactionObjectCount = 0;

    public static void incrementObjectCountAndPrint() {
        reactionObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        new StringBuilder("Created new Reaction object. Total count = ").append(reactionObjectCount);
    }

    public Reaction() {
        super();
        incrementObjectCountAndPrint();
    }

    /* Static table columns */
    public static final class Columns {

        public static final String TABLE_NAME = "reactions";

        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_TYPE = "mode";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_REACTIONS_GROUP_ID = "reactions_group_id";
        public static final String KEY_MESSAGE_PLAIN = "content";
        public static final String KEY_MESSAGE_RICH = "richContent";
        public static final String KEY_INTENT = "intent";
        public static final String KEY_GROUP_IDS = "groupIds";
        public static final String KEY_REMOVED = "isRemoved";
        public static final String KEY_TIMESTAMP = "timestamp";
    }

    /* Static types */
    public enum Type {

        message("Message"),
        msglive("Live Message"),
        unknown("null");

        private String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * Matches case-insensitively against the labels, not the constant names. So "live message"
         * gives msglive, but "msglive" gives unknown. Null or any text that matches no label also
         * gives unknown.
         */
        public static Type fromString(String s) {
            if(s != null) {
                for(Type type : Type.values()) {
                    if(s.equalsIgnoreCase(type.label)) return type;
                }
            }

            return unknown;
        }
    }

    /* Class variables */
    public long id;
    public String name;
    public Type type;
    /**
     * After fromJson this holds the JSON value times 1000. It is stored in the interval column and
     * read back unchanged.
     */
    public int interval;
    public long reactionsGroupId;
    public String plainMessage;
    public String richMessage;
    public String intent;
    /**
     * Comes from the JSON groupIds array and is persisted as one TEXT column through toCommaList
     * and fromCommaList.
     */
    public List<Long> groupIds;
    public boolean isRemoved;
    public long timestamp;
    public Location location;

    public static Reaction fromJson(JSONObject json) {

        if(json == null) {
            return null;
        }

        return fromJson(new Reaction(), new TimeWindow(), json);
    }

    public static Reaction fromJson(Reaction reaction, TimeWindow timeWindow, JSONObject json) {

        if(json == null) {
            return null;
        }

        // The id must be set before the group and time window loops, because both pass reaction.id
        // on as the owner. A missing id becomes -1.
        reaction.id = json.optLong("id", -1);
        reaction.name = json.optString("name", "Unknown");
        reaction.type = Type.fromString(json.optString("mode"));
        // Example: "interval": 30 becomes 30000, and a missing key gives 0.
        reaction.interval = json.optInt("interval") * 1000;
        reaction.reactionsGroupId = json.optLong("reactions_group_id");
        reaction.plainMessage = json.optString("content");
        reaction.richMessage = json.optString("richContent");
        reaction.intent = json.optString("intent");

        // a group link is stored for every valid group id of the reaction
        List<Long> groupIds = new ArrayList<>();
        JSONArray groupIdArray = json.optJSONArray("groupIds");
        if(groupIdArray != null && groupIdArray.length() > 0) {

            for(int i = 0; i < groupIdArray.length(); i++) {
                // Each element is read as a long. Only ids other than -1 are kept and linked.
                long id = groupIdArray.optLong(i, 1);

                if(id != -1) {

                    groupIds.add(id);

                    // The link is written at once, so parsing the same JSON twice calls
                    // storeGroupReaction again for every id.
                    GroupReaction.storeGroupReaction(reaction.id, id);
                }
            }
        }
        reaction.groupIds = groupIds;

        reaction.isRemoved = json.optBoolean("isRemoved", false);

        JSONArray jsonArray = json.optJSONArray("timeWindows");
        if (jsonArray != null) {
            for (int i=0; i < jsonArray.length(); i++){

                // The same timeWindow variable is passed into each call and replaced by its
                // result, and every window is tied to reaction.id.
                timeWindow = TimeWindow.fromJson(timeWindow, jsonArray.optJSONObject(i), reaction.id);

                if(timeWindow != null) {

                    // Windows that parse to null or to id -1 are skipped and never stored.
                    if(timeWindow.id != -1) {

                        createOrUpdateFromJSON(timeWindow);
                    }
                }
            }
        }

        return reaction;
    }

    /**
     * Reads the current row by column name. The caller positions the cursor and closes it.
     * isRemoved and location are not read, so they keep their defaults.
     */
    private static Reaction fromCursor(Cursor cursor) {

        if(cursor == null) {
            return null;
        }

        Reaction reaction = new Reaction();
        reaction.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        reaction.name = cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
        reaction.type = Type.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_TYPE)));
        reaction.interval = cursor.getInt(cursor.getColumnIndex(Columns.KEY_INTERVAL));
        reaction.reactionsGroupId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_REACTIONS_GROUP_ID));
        reaction.plainMessage = cursor.getString(cursor.getColumnIndex(Columns.KEY_MESSAGE_PLAIN));
        reaction.richMessage = cursor.getString(cursor.getColumnIndex(Columns.KEY_MESSAGE_RICH));
        reaction.intent = cursor.getString(cursor.getColumnIndex(Columns.KEY_INTENT));
        reaction.groupIds = Reaction.fromCommaList(cursor.getString(cursor.getColumnIndex(Columns.KEY_GROUP_IDS)));
        reaction.timestamp = cursor.getLong(cursor.getColumnIndex(Columns.KEY_TIMESTAMP));

        return reaction;
    }

    @Override
    protected String getTableName() {

        return Columns.TABLE_NAME;
    }

    /**
     * The report carries the device id, the timestamp in whole seconds and the given location.
     * With a null location all three geo fields are 0. Example: a timestamp of 12345678 ms is sent
     * as 12345. If a JSONException occurs, the partly filled object is still returned.
     */
    @Override
    public JSONObject createReport(Location location) {

       JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", this.id);
            jsonObject.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());
            jsonObject.put("timestamp", this.timestamp / 1000L); // milliseconds to seconds
            if(location != null) {
                jsonObject.put("geoLat", location.getLatitude());
                jsonObject.put("geoLon", location.getLongitude());
                jsonObject.put("geoAccuracy", location.getAccuracy());
            } else {
                jsonObject.put("geoLat", 0);
                jsonObject.put("geoLon", 0);
                jsonObject.put("geoAccuracy", 0);
            }
        }
        catch(JSONException e) {
            new StringBuilder("Failed to create group report, id: ").append(this.id);
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected String getIdKey() {
        return Columns.KEY_ID;
    }

    /**
     * IF NOT EXISTS lets this statement run repeatedly without failing when the table already
     * exists. groupIds is kept as a TEXT column.
     */
    public static String getSqlCreateString() {

        return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                                  .append(Columns.TABLE_NAME).append("(")
                                  .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                                  .append(Columns.KEY_NAME).append(" TEXT,").append(Columns.KEY_TYPE).append(" TEXT,")
                                  .append(Columns.KEY_INTERVAL).append(" INTEGER,").append(Columns.KEY_REACTIONS_GROUP_ID).append(" INTEGER,")
                                  .append(Columns.KEY_MESSAGE_PLAIN).append(" TEXT,").append(Columns.KEY_MESSAGE_RICH).append(" TEXT,")
                                  .append(Columns.KEY_INTENT).append(" TEXT,").append(Columns.KEY_GROUP_IDS).append(" TEXT,")
                                  .append(Columns.KEY_TIMESTAMP).append(" INTEGER").append(")").toString();
    }

    /**
     * Maps every field to its column. type is stored by its label (msglive as "Live Message") so
     * that Type.fromString can read it back, and groupIds is flattened by toCommaList. type must
     * be non-null, or reading its label throws.
     */
    protected ContentValues getAllDeviceContentValues() {

        ContentValues cv = new ContentValues();
        cv.put(Columns.KEY_ID, this.id);
        cv.put(Columns.KEY_NAME, this.name);
        cv.put(Columns.KEY_TYPE, this.type.label);
        cv.put(Columns.KEY_INTERVAL, this.interval);
        cv.put(Columns.KEY_REACTIONS_GROUP_ID, this.reactionsGroupId);
        cv.put(Columns.KEY_MESSAGE_PLAIN, this.plainMessage);
        cv.put(Columns.KEY_MESSAGE_RICH, this.richMessage);
        cv.put(Columns.KEY_INTENT, this.intent);
        cv.put(Columns.KEY_GROUP_IDS, Reaction.toCommaList(this.groupIds));
        cv.put(Columns.KEY_REMOVED, this.isRemoved);
        cv.put(Columns.KEY_TIMESTAMP, this.timestamp);

        return cv;
    }

    /**
     * Holds the same values minus the timestamp key, so values built from server JSON never carry
     * a timestamp column.
     */
    @Override
    protected ContentValues getJSONContentValues() {

        ContentValues cv = getAllDeviceContentValues();
        cv.remove(Columns.KEY_TIMESTAMP);
        return cv;
    }

    /**
     * Returns every stored row in cursor order, with no filtering. If an SQLiteException occurs
     * while iterating, the rows read so far are returned, and the cursor is still closed.
     */
    public static List<Reaction> retrieveAll() {

        List<Reaction> results = new ArrayList<>();
        Database database = DatabaseFactory.getProximityDatabase();
        String sql = "SELECT * FROM " + Reaction.Columns.TABLE_NAME;

        Cursor c = database.rawQuery(sql);

        try {
            if(c.moveToFirst()) {

                do {
                    results.add(Reaction.fromCursor(c));
                } while(c.moveToNext());
            }
        } catch(SQLiteException e) {
        } finally {

            c.close();
        }

        return results;
    }

    /* Overridden equals method. An object can be compared with a Reaction, a Long or a numeric String.
    */
    @Override
    public boolean equals(Object o) {

        // Example: a Reaction with id 42 equals another Reaction with id 42, the Long 42L and the
        // String "42". A String that fails to parse, such as "abc", falls back to super.equals.
        if(o instanceof Reaction) {
            return this.id == ((Reaction) o).id;
        } else if(o instanceof Long) {
            return this.id == (Long) o;
        } else if(o instanceof String) {

            try {
                return this.id == Long.valueOf((String)o);
            } catch(Exception e) {
                return super.equals(o);
            }

        } else {
            return super.equals(o);
        }
    }

    /**
     * Returns null when no row has this id. Because id is the primary key, the loop sees at most
     * one row.
     */
    public static Reaction getReactionForId(long id) {

        Reaction reaction = null;
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + " = " + id);

        if(c != null) {

            try {

                while(c.moveToNext()) {
                    reaction = fromCursor(c);
                }
            } finally {
                c.close();
            }
        }
        return reaction;
    }

    /**
     * Reads reaction ids from the group_reaction link table, then runs one query per id against
     * the reactions table. Ids with no matching reaction row are skipped. Each inner cursor is
     * closed before the next id. Any exception is printed, and the reactions collected so far are
     * returned.
     */
    public static List<Reaction> getReactionsWithGroupId(long groupId) {

        List<Reaction> reactions = new ArrayList<>();
        Database database = DatabaseFactory.getProximityDatabase();
        Cursor idsCursor = database.rawQuery("SELECT reaction_id FROM group_reaction WHERE group_id = " + groupId);

        try {
            if(idsCursor.moveToFirst()) {

                do {

                    long reactionId = idsCursor.getLong(idsCursor.getColumnIndex("reaction_id"));
                    Cursor reactionCursor = database.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE id = " + reactionId);

                    try {
                        if(reactionCursor.moveToFirst()) {

                            Reaction reaction = Reaction.fromCursor(reactionCursor);

                            if(reaction != null) {
                                reactions.add(reaction);
                            }
                        }
                    } finally {
                        reactionCursor.close();
                    }
                } while (idsCursor.moveToNext());
            }
        } catch(Exception e) {

            e.printStackTrace();
        } finally  {

            idsCursor.close();
        }

        return reactions;
    }

}
