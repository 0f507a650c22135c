/*
 * Maps proximity rules of beacon or geofence type between server JSON, the local "rules" table and
 * event report JSON. fromJson fills a passed Rule from the server, the ContentValues builders
 * supply the column values the base model writes, and fromCursor rebuilds rules when reading back.
 * retrieveAll passes every row through isRuleValid, so only well-formed beacon and geofence rules
 * come out. getRuleForId, by contrast, returns its row without any check. createReport adds the
 * rule's rssi and device identifiers to each event.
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

import org.json.JSONException;
import org.json.JSONObject;

public class Rule extends ProximityBaseModel {

    private static final String LOG_TAG = "Rule";
    /**
     * Static count of Rule objects built through either constructor, including every row
     * fromCursor reads.
     */
    public static int ruleObjectCount = 0;

    public static void incrementObjectCountAndPrint() {
        ruleObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        new StringBuilder("Created new Rule object. Total count = ").append(ruleObjectCount);
    }

    public Rule() {
        super();
        incrementObjectCountAndPrint();
    }

    /**
     * Sets the id before counting and leaves every other field at its default.
     */
    public Rule(long id) {
        super();
        this.id = id;
        incrementObjectCountAndPrint();
    }

    /* Static table columns */
    public static final class Columns {

        public static final String TABLE_NAME = "rules";

        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_PLACEMENTID = "placementID";
        public static final String KEY_TYPE = "type";
        public static final String KEY_MODE = "mode";
        public static final String KEY_LATITUDE = "latitude";
        public static final String KEY_LONGITUDE = "longitude";
        public static final String KEY_UUID = "uuid";
        public static final String KEY_MAJOR = "major";
        public static final String KEY_MINOR = "minor";
        public static final String KEY_RADIUS = "radius";
        public static final String KEY_REMOVED = "isRemoved";
        public static final String KEY_INTERVAL = "loiterInterval";
        public static final String KEY_TIMESTAMP = "timestamp";
    }

    /* Static types */
    public enum Type {

        beacon("Beacon"),
        geo("Geofence"),
        unknown("null");

        private String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * Matches the labels case-insensitively, so "geofence" gives geo, but "geo" gives unknown.
         * Null and unmatched text also give unknown.
         */
        public static Type fromString(String s) {

            if(s != null) {
                for(Type type : Type.values()) if(s.equalsIgnoreCase(type.label)) return type;
            }

            return unknown;
        }
    }
    public enum Mode {

        entry("ENTRY"),
        exit("EXIT"),
        loiter("loiter"),
        unknown("null");

        private String label;

        Mode(String label) {
            this.label = label;
        }

        /**
         * Uses the same label matching as Type: "entry", "Exit" and "LOITER" all match. Anything
         * else, including null, gives unknown.
         */
        public static Mode fromString(String s) {

            if(s != null) {
                for(Mode mode : Mode.values()) if(s.equalsIgnoreCase(mode.label)) return mode;
            }

            return unknown;
        }
    }

    /* Class variables */
    public long id;
    public String name;
    public long placementId;
    public Type type;
    public Mode mode;
    public double latitude;
    public double longitude;
    public String uuid;
    public double radius;
    public int major;
    public int minor;
    /**
     * Used only in createReport. It has no column and is not read from JSON here.
     */
    public int rssi;
    public boolean isRemoved;
    /**
     * After fromJson this holds loiterInterval times 1000. It is stored in the loiterInterval
     * column unchanged.
     */
    public long interval;
    public long timestamp;
    public Location location;
    public String tone_id;

    /**
     * Fills and returns the passed rule, or returns null for null JSON. With org.json, a missing
     * latitude, longitude or radius becomes NaN, and a missing major, minor or placementID becomes
     * 0. Example: "loiterInterval": 60 gives an interval of 60000. timestamp is not set here.
     */
    public static Rule fromJson(Rule rule, JSONObject json) {

        if(json == null) {
            return null;
        }

        rule.id = json.optLong("id", -1);
        rule.name = json.optString("name", "Unknown");
        rule.placementId = json.optLong("placementID");
        rule.type = Type.fromString(json.optString("type"));
        rule.mode = Mode.fromString(json.optString("mode"));
        rule.latitude = json.optDouble("latitude");
        rule.longitude = json.optDouble("longitude");
        rule.uuid = json.optString("uuid");
        rule.major = json.optInt("major");
        rule.minor = json.optInt("minor");
        rule.radius = json.optDouble("radius");
        rule.interval = json.optLong("loiterInterval") * 1000L;
        rule.isRemoved = json.optBoolean("isRemoved", false);

        return rule;
    }

    /**
     * Reads the current row by column name without moving or closing the cursor. rssi, isRemoved
     * and location are not read.
     */
    public static Rule fromCursor(Cursor cursor) {

        if(cursor == null) {
            return null;
        }

        Rule rule = new Rule();
        rule.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        rule.name = cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
        rule.placementId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_PLACEMENTID));
        rule.type = Type.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_TYPE)));
        rule.mode = Mode.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_MODE)));
        rule.latitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_LATITUDE));
        rule.longitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_LONGITUDE));
        rule.uuid = cursor.getString(cursor.getColumnIndex(Columns.KEY_UUID));
        rule.major = cursor.getInt(cursor.getColumnIndex(Columns.KEY_MAJOR));
        rule.minor = cursor.getInt(cursor.getColumnIndex(Columns.KEY_MINOR));
        rule.radius = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_RADIUS));
        rule.interval = cursor.getLong(cursor.getColumnIndex(Columns.KEY_INTERVAL));
        rule.timestamp = cursor.getLong(cursor.getColumnIndex(Columns.KEY_TIMESTAMP));

        return rule;
    }

    @Override
    protected String getTableName() {

        return Columns.TABLE_NAME;
    }

    /**
     * The timestamp is sent in whole seconds, so 12345678 ms becomes 12345. The device id and
     * third-party id come from the global preferences. When location is null, all three geo fields
     * are 0. A JSONException leaves the object partly filled, but it is still returned.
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
            jsonObject.put("userId", null);
            jsonObject.put("rssi", rssi);
            jsonObject.put("thirdPartyID", PreferencesFactory.getGlobalPreferences().getThirdPartyId());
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
     * exists.
     */
    public static String getSqlCreateString() {

        return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                                  .append(Columns.TABLE_NAME).append("(")
                                  .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                                  .append(Columns.KEY_NAME).append(" TEXT,")
                                  .append(Columns.KEY_PLACEMENTID).append(" INTEGER,")
                                  .append(Columns.KEY_TYPE).append(" TEXT,").append(Columns.KEY_MODE).append(" TEXT,")
                                  .append(Columns.KEY_LATITUDE).append(" REAL,").append(Columns.KEY_LONGITUDE).append(" REAL,")
                                  .append(Columns.KEY_UUID).append(" STRING,")
                                  .append(Columns.KEY_MAJOR).append(" INTEGER,").append(Columns.KEY_MINOR).append(" INTEGER,")
                                  .append(Columns.KEY_RADIUS).append(" INTEGER,").append(Columns.KEY_INTERVAL).append(" INTEGER,")
                                  .append(Columns.KEY_TIMESTAMP).append(" INTEGER")
                                  .append(")").toString();
    }

    /**
     * type and mode are stored by label (geo as "Geofence", entry as "ENTRY") so that their
     * fromString methods can read them back. Both must be non-null, or reading the label throws.
     */
    protected ContentValues getAllDeviceContentValues() {

        ContentValues cv = new ContentValues();
        cv.put(Columns.KEY_ID, this.id);
        cv.put(Columns.KEY_NAME, this.name);
        cv.put(Columns.KEY_PLACEMENTID, this.placementId);
        cv.put(Columns.KEY_TYPE, this.type.label);
        cv.put(Columns.KEY_MODE, this.mode.label);
        cv.put(Columns.KEY_LATITUDE, this.latitude);
        cv.put(Columns.KEY_LONGITUDE, this.longitude);
        cv.put(Columns.KEY_UUID, this.uuid);
        cv.put(Columns.KEY_MAJOR, this.major);
        cv.put(Columns.KEY_MINOR, this.minor);
        cv.put(Columns.KEY_RADIUS, this.radius);
        cv.put(Columns.KEY_INTERVAL, this.interval);
        cv.put(Columns.KEY_REMOVED, this.isRemoved);
        cv.put(Columns.KEY_TIMESTAMP, this.timestamp);

        return cv;
    }

    /**
     * Holds the same values minus the timestamp key, so writes built from server JSON carry no
     * timestamp column.
     */
    @Override
    protected ContentValues getJSONContentValues() {

        ContentValues cv = getAllDeviceContentValues();
        cv.remove(Columns.KEY_TIMESTAMP);
        return cv;
    }

    /**
     * Returns only the rows that pass isRuleValid, in cursor order. An SQLiteException ends the
     * read, the rules collected so far are returned, and the cursor is still closed.
     */
    public static List<Rule> retrieveAll() {

        List<Rule> results = new ArrayList<>();
        Database database = DatabaseFactory.getProximityDatabase();
        String sql = "SELECT * FROM " + Rule.Columns.TABLE_NAME;

        Cursor c = database.rawQuery(sql);

        try {
            if(c.moveToFirst()) {

                do {
                    Rule rule = Rule.fromCursor(c);
                    if(Rule.isRuleValid(rule)) {
                        results.add(rule);
                    }
                } while(c.moveToNext());
            }
        } catch(SQLiteException e) {
        } finally {

            c.close();
        }

        return results;
    }

    /**
     * A beacon rule needs a uuid of exactly 32 hex digits once the hyphens are removed. For
     * example, "0123abcd-0123-abcd-0123-0123456789ab" passes. A geo rule is rejected when its
     * latitude or longitude is exactly 0. A rule of any other type is rejected.
     */
    public static boolean isRuleValid(Rule rule) {

        if(rule.type == Type.beacon) {

            String uuid = rule.uuid.replace("-", "");

            if(uuid.length() != 32) {
                new StringBuilder("Rule ").append(rule.id).append(" has a uuid with an invalid length");
                new StringBuilder("Rule: ").append(rule.name).append(" has a uuid with an invalid length");
                return false;
            }

            if(!uuid.matches("[0-9a-fA-F]+")) {
                new StringBuilder("Rule ").append(rule.id).append(" has a uuid that contains invalid characters");
                new StringBuilder("Rule: ").append(rule.name).append(" has a uuid with invalid characters");
                return false;
            }
        } else if(rule.type == Type.geo){
            if(rule.latitude == 0 || rule.longitude == 0) return false;
        } else {
            return false;
        }

        return true;
    }

    /* Overridden equals method. An object can be compared with a Rule, a Long or a numeric String.
   */

    @Override
    public boolean equals(Object o) {

        // Example: a Rule with id 7 equals another Rule with id 7, the Long 7L and the String "7".
        // A String that cannot be parsed, such as "x", falls back to super.equals.
        if(o instanceof Rule) {
            return this.id == ((Rule) o).id;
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
     * Returns the rule with this primary key without any validity check, or null if no row
     * matches. Exceptions are printed, and the cursor is still closed.
     */
    public static Rule getRuleForId(long id) {

        Rule r = null;

        Database database = DatabaseFactory.getProximityDatabase();
        String sql = "SELECT * FROM " + Columns.TABLE_NAME + " WHERE id = " + id;

        Cursor c = database.rawQuery(sql);

        try {
            if(c.moveToFirst()) {

                do {
                    r = Rule.fromCursor(c);
                } while(c.moveToNext());
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {

            c.close();
        }

        return r;

    }
}
