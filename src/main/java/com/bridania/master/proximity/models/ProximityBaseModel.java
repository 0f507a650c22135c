/*
 * Shared base for proximity models that persist to the proximity database and produce JSON
 * reports. Subclasses supply the table, the id column and two sets of row values. The static
 * createOrUpdate entry points turn those values into an insert, update or delete keyed on the id,
 * with an isRemoved flag deciding deletion. Helpers convert id lists to and from comma-separated
 * strings and scale JSON timestamps from seconds to milliseconds.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ProximityBaseModel {

    private static final String TAG = "ProximityBaseModel";

    protected static final String KEY_ID = "id";
    protected static final String KEY_USER_ID = "userId";
    protected static final String KEY_DEVICE_ID = "deviceId";
    protected static final String KEY_START = "start";
    protected static final String KEY_FINISH = "finish";
    protected static final String KEY_TIMESTAMP = "timestamp";
    protected static final String KEY_GEO_LAT = "geoLat";
    protected static final String KEY_GEO_LONG = "geoLon";
    protected static final String KEY_GEO_ACCURACY = "geoAccuracy";
    protected static final String KEY_RSSI = "rssi";
    protected static final String KEY_THIRD_PARTY_ID = "thirdPartyID";

    /**
     * Joins without a trailing comma, so [3, 8, 15] becomes "3,8,15" and an empty list gives an
     * empty string; longs must be non-null.
     */
    protected static String toCommaList(List<Long> longs) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < longs.size(); i++) {
            sb.append(longs.get(i));
            if (i + 1 < longs.size()) {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    /**
     * Inverse of toCommaList; null or empty input gives an empty list. Any token that is not a
     * plain long, such as the empty one in "3,,8", throws NumberFormatException.
     */
    protected static List<Long> fromCommaList(String longsString) {

        List<Long> longs = new ArrayList<>();

        if (longsString != null && !"".equalsIgnoreCase(longsString)) {
            String[] stringArray = longsString.split(",");
            for (String s : stringArray) {
                longs.add(Long.valueOf(s));
            }
        }

        return longs;
    }

    public abstract JSONObject createReport(Location loc);

    protected abstract ContentValues getAllDeviceContentValues();

    protected abstract ContentValues getJSONContentValues();

    protected abstract String getIdKey();

    protected abstract String getTableName();

    public static void createOrUpdate(ProximityBaseModel me) {
        createOrUpdate(DatabaseFactory.getProximityDatabase(), me.getTableName(), me.getIdKey(), me.getAllDeviceContentValues());
    }

    public static void createOrUpdateFromJSON(ProximityBaseModel me) {
        createOrUpdate(DatabaseFactory.getProximityDatabase(), me.getTableName(), me.getIdKey(), me.getJSONContentValues());
    }

    public static void deleteTable(ProximityBaseModel me) {
        DatabaseFactory.getProximityDatabase().delete(me.getTableName(), null);
    }

    /**
     * Reads and strips isRemoved first, since it is a flag rather than a column. A missing id
     * makes the unboxing throw; that is caught and leaves id at 0. An existing row is deleted if
     * removed and updated otherwise. An absent row is inserted unless removed, so a removal for an
     * unknown id does nothing.
     */
    protected static void createOrUpdate(Database db, String table, String idKey, ContentValues values) {
        boolean isRemoved = false;
        Boolean isRemovedVal = values.getAsBoolean("isRemoved");
        if (isRemovedVal != null && isRemovedVal) {
            isRemoved = true;
        }

        values.remove("isRemoved");
        long id = 0;
        try {
            id = values.getAsLong(idKey);
        } catch (Exception e) {
            new StringBuilder().append(table).append(" ").append(idKey).append(" caused an error");
            e.printStackTrace();
        }

        String where = idKey + "= ?";

        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + where, new String[]{String.valueOf(id)});
        boolean exists = false;
        try {
            exists = cursor.moveToFirst();
        } catch (SQLiteException e) {
            exists = false;
        } finally {
            cursor.close();
        }


        if (exists) {
            if (isRemoved) {
                db.delete(table, where, new String[]{String.valueOf(id)});
            } else {
                db.update(table, values, idKey + "=" + id);
            }
        } else {
            if (!isRemoved) {
                db.insert(table, values);
            }
        }
    }

    /**
     * Only non-default values are scaled, so 90 becomes 90000 while the default comes back
     * unchanged; a stored value equal to the default is also left unscaled.
     */
    public static long optTimestampInSecStoreInMillis(JSONObject json, String key, long defaultValue) {
        long timestamp = json.optLong(key, defaultValue);
        if (timestamp != defaultValue) {
            timestamp *= 1000;
        }
        return timestamp;
    }

}
