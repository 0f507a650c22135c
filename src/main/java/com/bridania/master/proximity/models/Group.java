/*
 * Models a proximity rule group: a set of rule ids combined by a Mode, stored as a row of the
 * "groups" table and reported as JSON. Groups come from server JSON through fromJson, which also
 * writes rule-to-group links. They are saved with the base class's createOrUpdate or
 * createOrUpdateFromJSON, and the latter leaves out runtime columns such as fired rules and
 * start/finish times. The static query helpers rebuild instances from cursor rows through
 * fromCursor. ruleIsNextRule compares firedRuleIds against ruleIds to enforce order, and
 * createReport turns the recorded times and locations into an outbound report.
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

public class Group extends ProximityBaseModel {

    private static final String TAG = "Group";

    /**
     * Counts every constructed instance, including the ones fromCursor builds for each loaded row.
     */
    public static int groupObjectCount = 0;

    /**
     * Each mode carries the label stored in the mode column and matched by fromString; unknown,
     * labelled "NULL", is the fallback for anything unrecognised.
     */
    public enum Mode {
        and("AND"),
        or("OR"),
        sequence("SEQ"),
        unknown("NULL");

        private String label;

        Mode(String label) {
            this.label = label;
        }

        /**
         * Matches labels case-insensitively, so "seq" or "Seq" yields sequence; null or any
         * unmatched string yields unknown rather than throwing.
         */
        public static Mode fromString(String string) {
            if (string != null) {
                for (Mode mode : Mode.values()) {
                    if (string.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }

            return unknown;
        }
    }

    /**
     * Column names of the groups table. KEY_REMOVED is not among the columns getSqlCreateString
     * creates; it only travels in ContentValues as the flag that createOrUpdate reads and strips.
     */
    public static final class Columns {
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_MODE= "mode";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_RULE_IDS = "ruleIds";
        public static final String KEY_FIRED_RULE_IDS = "firedRuleIds";
        public static final String KEY_REMOVED = "isRemoved";
        public static final String KEY_LAST_REACTION_TIME = "lastReactionTime";
        public static final String KEY_START_TIME = "startTime";
        public static final String KEY_FINISH_TIME = "finishTime";
        public static final String KEY_START_GEO_LAT = "startGeoLat";
        public static final String KEY_START_GEO_LON = "startGeoLon";
        public static final String KEY_START_GEO_ACC = "startGeoAcc";

        public static final String TABLE_NAME = "groups";

    }

    public long id;
    public String name;
    public Mode mode;
    /**
     * Milliseconds when filled by fromJson, which multiplies the JSON seconds value by 1000.
     */
    public long interval;
    public List<Long> ruleIds;
    /**
     * Ids from ruleIds that have already fired, in firing order; its size is the index of the next
     * expected rule in ruleIsNextRule. fromJson never sets it, so it is null after that path.
     */
    public List<Long> firedRuleIds;
    public boolean isRemoved;
    public long lastReactionTime;
    /**
     * -1 marks a time not yet recorded; fromCursor overwrites it with the stored value.
     */
    public long startTime = -1;
    public long finishTime = -1;
    public double startLatitude;
    public double startLongitude;
    public float startAccuracy;

    public Group() {
        incrementObjectCountAndPrint();
    }


    public static void incrementObjectCountAndPrint() {
        groupObjectCount++;

        printLogs();
    }

    public static void printLogs() {
        new StringBuilder("Created new GROUP object. Total count = ").append(groupObjectCount);
    }

    /**
     * Fills the passed-in group rather than creating one and returns it; for null JSON it returns
     * null without touching the group. Missing fields default to id -1, name "Unknown", mode
     * unknown, interval 0 and removed false, while firedRuleIds and the timing and location fields
     * keep whatever they held.
     */
    public static Group fromJson(Group group, JSONObject json) {
        if (json == null) {
            return null;
        }

        group.id = json.optLong("id", -1);
        group.name = json.optString("name", "Unknown");
        group.mode = Mode.fromString(json.optString("mode"));
        // The JSON interval is in seconds; for example 30 becomes 30000 ms.
        group.interval = json.optInt("interval") * 1000;
        List<Long> ruleIds = new ArrayList<>();
        JSONArray ruleArray = json.optJSONArray("ruleIds");
        if (ruleArray != null && ruleArray.length() > 0) {
            for (int i = 0; i < ruleArray.length(); i++) {
                long ruleId = ruleArray.optLong(i, 1);
                if (ruleId != -1) {
                    // Appended in order, so skipped -1 elements leave no gaps.
                    ruleIds.add(ruleId);
                    // Each kept rule id is also linked to this group through RuleGroup, so
                    // group.id must be set before this loop, as it is above.
                    RuleGroup.storeRuleGroup(group.id, ruleId);
                }
            }
        }
        group.ruleIds = ruleIds;
        group.isRemoved = json.optBoolean("isRemoved", false);

        return group;
    }

    /**
     * Builds a new Group from the cursor's current row without moving the cursor, so callers must
     * position it first. isRemoved is not read because the table has no such column.
     */
    private static Group fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        Group group = new Group();

        group.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        group.name = cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
        group.mode = Mode.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_MODE)));
        group.interval = cursor.getLong(cursor.getColumnIndex(Columns.KEY_INTERVAL));
        // Comma-joined ids are split back into lists; a null or empty column gives an empty list,
        // so firedRuleIds is non-null for groups loaded here.
        group.ruleIds = fromCommaList(cursor.getString(cursor.getColumnIndex(Columns.KEY_RULE_IDS)));
        group.firedRuleIds = fromCommaList(cursor.getString(cursor.getColumnIndex(Columns.KEY_FIRED_RULE_IDS)));
        group.lastReactionTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_LAST_REACTION_TIME));
        group.startTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_START_TIME));
        group.finishTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_FINISH_TIME));
        group.startLatitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_START_GEO_LAT));
        group.startLongitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_START_GEO_LON));
        group.startAccuracy = cursor.getFloat(cursor.getColumnIndex(Columns.KEY_START_GEO_ACC));

        return group;
    }

    /**
     * A null location leaves the previously stored start coordinates unchanged.
     */
    public void setLocation(Location loc) {
        if (loc == null) {
            return;
        }

        startLatitude = loc.getLatitude();
        startLongitude = loc.getLongitude();
        startAccuracy = loc.getAccuracy();
    }

    @Override
    public JSONObject createReport(Location loc) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_ID, id);
            object.put(KEY_DEVICE_ID, PreferencesFactory.getGlobalPreferences().getDeviceId());

            JSONObject start = new JSONObject();
            JSONObject finish = new JSONObject();
            start.put(KEY_TIMESTAMP, startTime / 1000);
            finish.put(KEY_TIMESTAMP, finishTime / 1000);
            if(mode == Mode.or) {
                putLocation(start, loc);
                putLocation(finish, loc);
            } else {
                putCoordinates(start, startLatitude, startLongitude, startAccuracy);
                putLocation(finish, loc);
            }
            object.put(KEY_START, start);
            object.put(KEY_FINISH, finish);
        } catch (JSONException e) {
            new StringBuilder("Failed to create group report, id: ").append(id);
            e.printStackTrace();
        }

        new StringBuilder("Group ").append(name).append(" Log: ").append(object.toString());
        return object;
    }

    /**
     * A null location is written as latitude 0, longitude 0 and accuracy 0.
     */
    private void putLocation(JSONObject location, Location loc) {
        if(loc == null) {
            putCoordinates(location, 0, 0, 0.0f);
            return;
        }
        putCoordinates(location, loc.getLatitude(), loc.getLongitude(), loc.getAccuracy());
    }

    private void putCoordinates(JSONObject location, double latitude, double longitude, float accuracy) {
        try {
            location.put(KEY_GEO_LAT, latitude);
            location.put(KEY_GEO_LONG, longitude);
            location.put(KEY_GEO_ACCURACY, accuracy);
        } catch (JSONException e) {
            new StringBuilder("Failed to create group location report, id: ").append(id);
            e.printStackTrace();
        }
    }

    @Override
    protected ContentValues getAllDeviceContentValues() {
        ContentValues values = new ContentValues();

        values.put(Columns.KEY_ID, id);
        values.put(Columns.KEY_NAME, name);
        values.put(Columns.KEY_MODE, mode.label);
        values.put(Columns.KEY_INTERVAL, interval);
        values.put(Columns.KEY_RULE_IDS, toCommaList(ruleIds));
        values.put(Columns.KEY_FIRED_RULE_IDS, (firedRuleIds == null)? null : toCommaList(firedRuleIds));
        values.put(Columns.KEY_REMOVED, isRemoved);
        values.put(Columns.KEY_LAST_REACTION_TIME, lastReactionTime);
        values.put(Columns.KEY_START_TIME, startTime);
        values.put(Columns.KEY_FINISH_TIME, finishTime);
        values.put(Columns.KEY_START_GEO_LAT, startLatitude);
        values.put(Columns.KEY_START_GEO_LON, startLongitude);
        values.put(Columns.KEY_START_GEO_ACC, startAccuracy);

        return values;
    }

    @Override
    public ContentValues getJSONContentValues() {
        ContentValues values = getAllDeviceContentValues();

        values.remove(Columns.KEY_FIRED_RULE_IDS);
        values.remove(Columns.KEY_LAST_REACTION_TIME);
        values.remove(Columns.KEY_START_TIME);
        values.remove(Columns.KEY_FINISH_TIME);
        values.remove(Columns.KEY_START_GEO_LAT);
        values.remove(Columns.KEY_START_GEO_LON);
        values.remove(Columns.KEY_START_GEO_ACC);

        return values;
    }

    @Override
    protected String getIdKey() {
        return Columns.KEY_ID;
    }

    @Override
    protected String getTableName() {
        return Columns.TABLE_NAME;
    }

    /**
     * Column names and types here must match the keys read in fromCursor and written in
     * getAllDeviceContentValues.
     */
    public static String getSqlCreateString() {

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(");

        sb.append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,");
        sb.append(Columns.KEY_NAME).append(" TEXT,");
        sb.append(Columns.KEY_MODE).append(" TEXT,");
        sb.append(Columns.KEY_INTERVAL).append(" INTEGER,");
        sb.append(Columns.KEY_RULE_IDS).append(" TEXT,");
        sb.append(Columns.KEY_FIRED_RULE_IDS).append(" TEXT,");
        sb.append(Columns.KEY_LAST_REACTION_TIME).append(" INTEGER,");
        sb.append(Columns.KEY_START_TIME).append(" INTEGER,");
        sb.append(Columns.KEY_FINISH_TIME).append(" INTEGER,");
        sb.append(Columns.KEY_START_GEO_LAT).append(" DOUBLE,");
        sb.append(Columns.KEY_START_GEO_LON).append(" DOUBLE,");
        sb.append(Columns.KEY_START_GEO_ACC).append(" REAL");

        sb.append(")");

        return sb.toString();
    }

    /**
     * Loads every row through fromCursor. An SQLiteException during iteration is swallowed, and
     * the groups read up to that point are returned.
     */
    public static List<Group> retrieveAll() {

        List<Group> groups = new ArrayList<>();
        Database db = DatabaseFactory.getProximityDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME);
        try {
            if (cursor.moveToFirst()) {
                do {
                    groups.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {

        } finally {
            cursor.close();
        }

        return groups;
    }

    /**
     * Returns 0 when no row has this id, which callers cannot tell apart from a stored 0.
     */
    public static long getLastReactionTimeFromGroupId(long groupId) {
        long minimumAge = 0;
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor cursor = db.rawQuery("SELECT " + Columns.KEY_LAST_REACTION_TIME + " FROM " + Columns.TABLE_NAME + " " +
                                            "WHERE id=" + groupId);
        try {
            if (cursor.moveToFirst()) {
                minimumAge = cursor.getLong(cursor.getColumnIndex(Columns.KEY_LAST_REACTION_TIME));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return minimumAge;
    }

    /**
     * Same pattern as getLastReactionTimeFromGroupId: 0 when the row is absent, and a stored unset
     * start reads back as -1.
     */
    public static long getStartTimeFromGroupId(long groupId) {
        long time = 0;
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor cursor = db.rawQuery("SELECT " + Columns.KEY_START_TIME + " FROM " + Columns.TABLE_NAME + " " +
                                            "WHERE id=" + groupId);
        try {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(cursor.getColumnIndex(Columns.KEY_START_TIME));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return time;
    }

    /**
     * Returns the finish time as stored, or 0 if no row has this id.
     */
    public static long getFinishTimeFromGroupId(long groupId) {
        long time = 0;
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor cursor = db.rawQuery("SELECT " + Columns.KEY_FINISH_TIME + " FROM " + Columns.TABLE_NAME + " " +
                "WHERE id=" + groupId);
        try {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(cursor.getColumnIndex(Columns.KEY_FINISH_TIME));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return time;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Group) {
            return this.id == ((Group) obj).id;
        } else if (obj instanceof Long) {
            return this.id == ((long) obj);
        } else if (obj instanceof String) {
            try {
                long id = this.id;
                long idToCompare = Long.valueOf((String)obj);
                return id == idToCompare;
            } catch (Exception e) {
                return super.equals(obj);
            }
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Checks order by indexing ruleIds at the count of fired rules. With ruleIds [5, 7, 9] and
     * firedRuleIds [5], index 1 gives 7, so only 7 returns true. Any exception, such as a null
     * firedRuleIds or every rule already fired, yields false.
     */
    public boolean ruleIsNextRule(long ruleId) {
        try {
            long nextRule = ruleIds.get(firedRuleIds.size());
            return nextRule == ruleId;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when no row matches. The loop keeps the last row read, but id is the primary
     * key, so at most one row matches.
     */
    public static Group getGroupForId(long id) {

        Database db = DatabaseFactory.getProximityDatabase();
        // This query selects every column of the row with the given id, as fromCursor needs.
        Cursor cursor = db.query(Columns.TABLE_NAME, null, Columns.KEY_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null, null);
        Group group = null;

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    group = fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return group;
    }

    /**
     * Looks up group ids in the rule_group link table, then loads each group with its own query;
     * link rows whose group is missing are skipped. Any exception stops the scan, and the groups
     * gathered so far are returned.
     */
    public static List<Group> getGroupsWithRuleId(long ruleId) {

        List<Group> groups = new ArrayList<>();
        Database db = DatabaseFactory.getProximityDatabase();
        String selectQuery = "SELECT group_id FROM rule_group WHERE rule_id = " + ruleId;

        Cursor cursor = db.rawQuery(selectQuery);
        try {
            if (cursor.moveToFirst()) {
                do {
                    long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));

                    String groupQuery = "SELECT * FROM " + Columns.TABLE_NAME
                            + " WHERE " + Columns.KEY_ID + " = " + groupId;
                    Cursor groupCursor = db.rawQuery(groupQuery);
                    try {
                        if (groupCursor.moveToFirst()) {
                            Group group = Group.fromCursor(groupCursor);
                            if (group != null) {
                                groups.add(group);
                            }
                        }
                    } finally {
                        if (groupCursor != null) {
                            groupCursor.close();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return groups;
    }
}
