/*
 * Stores and reads tweets and followed-account profiles in local SQLite tables. Each add method
 * copies JSON fields into ContentValues, looks for an existing row by the JSON id, and then
 * inserts or updates that row in the app database. It closes the lookup cursor in a finally block.
 * The get methods return raw cursors that the caller must close, and each clear method empties one
 * table. SQL_CREATE_STRINGS holds the schema for all four tables.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Social {

    private static final String TAG = Social.class.getSimpleName();

    /**
     * The three tweet tables share one column set, so the same ContentValues fits any of them;
     * TwitterFriends swaps UserId for Friends, Followers and Url.
     */
    public static final String[] SQL_CREATE_STRINGS = new String[]{
            "CREATE TABLE IF NOT EXISTS FestivalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
            "CREATE TABLE IF NOT EXISTS AtFestivalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
            "CREATE TABLE IF NOT EXISTS PersonalTweets(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,UserId INTEGER)",
            "CREATE TABLE IF NOT EXISTS TwitterFriends(_id INTEGER PRIMARY KEY,Name TEXT,Handle TEXT,ImageUrl TEXT,Timestamp INTEGER,Status TEXT,Friends INTEGER,Followers INTEGER,Url TEXT)",
    };

    private Social() {
    }

    public static Cursor getFriends() {
        Database db = DatabaseFactory.getAppDatabase();
        // SQLite column names are case-insensitive, so handle refers to Handle; UPPER makes the
        // order ignore letter case, e.g. "bob" sorts between "Alice" and "Carl".
        return db.rawQuery("SELECT * FROM TwitterFriends ORDER BY UPPER(handle)");
    }

    public static Cursor getFriend(String name) {
        Database db = DatabaseFactory.getAppDatabase();
        // A null name is looked up as an empty handle; sqlEscapeString wraps the value in single
        // quotes and doubles any embedded quote, so a handle such as o'neil stays one literal.
        return db.rawQuery("SELECT * FROM TwitterFriends WHERE Handle="
                + DatabaseUtils.sqlEscapeString(name == null ? "" : name));
    }

    public static Cursor getFestivalTweets() {
        Database db = DatabaseFactory.getAppDatabase();
        // Timestamp holds epoch seconds, so DESC puts the newest tweet first; the other two tweet
        // getters order the same way.
        return db.rawQuery("SELECT * FROM FestivalTweets ORDER BY Timestamp DESC");
    }

    public static Cursor getAtFestivalTweets() {
        Database db = DatabaseFactory.getAppDatabase();
        return db.rawQuery("SELECT * FROM AtFestivalTweets ORDER BY Timestamp DESC");
    }

    public static Cursor getPersonalTweets() {
        Database db = DatabaseFactory.getAppDatabase();
        return db.rawQuery("SELECT * FROM PersonalTweets ORDER BY Timestamp DESC");
    }

    /**
     * Upserts one search-API tweet into the given table and returns the insert or update result,
     * or -1 when any required JSON field is absent or its created_at date does not parse. The
     * Timestamp is stored in seconds, as addFriend stores it. The table name is concatenated into
     * SQL unquoted, so it must be one of the tables created above.
     */
    public static long addTweetFromSearchAPI(JSONObject tweet, String table) {

        ContentValues cv = new ContentValues();

        long id = 0;

        try {
            // The id is read first so the upsert below can find the row; any missing field or
            // unparseable date reaches the catch before anything is written.
            id = tweet.getLong("id");
            cv.put("_id", id);
            cv.put("Status", tweet.getString("text"));
            cv.put("Handle", tweet.getString("from_user"));
            // The same from_user value fills both Name and Handle.
            cv.put("Name", tweet.getString("from_user"));
            cv.put("ImageUrl", tweet.getString("profile_image_url"));
            // org.json getLong also accepts a numeric string, so the _str field is stored as a
            // number.
            cv.put("UserId", tweet.getLong("from_user_id_str"));
            // Locale.US keeps English day and month names parseable under any device locale;
            // getTime milliseconds divided by 1000 give seconds, e.g. 1,700,000,123 ms becomes
            // 1,700,000 s.
            cv.put("Timestamp", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                    .parse(tweet.getString("created_at")).getTime() / 1000);
        } catch (JSONException | ParseException e) {
            return -1;
        }

        long resultId;
        Database db = DatabaseFactory.getAppDatabase();
        // Only whether a row exists matters; the cursor is closed in finally even if insert or
        // update throws.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE _id=" + id);
        try {
            if (!cursor.moveToFirst()) {
                resultId = db.insert(table, cv);
            } else {
                resultId = db.update(table, cv, "_id=" + id);
            }
        } finally {
            cursor.close();
        }

        return resultId;
    }

    public static long addTweetFromAPI(JSONObject tweet, String table) {

        ContentValues cv = new ContentValues();

        long id;

        try {
            id = tweet.getLong("id");
            cv.put("_id", id);
            cv.put("Status", tweet.getString("text"));
            // Here the author fields sit in a nested user object, and created_at puts the year
            // last, so a second date pattern is used below.
            JSONObject user = tweet.getJSONObject("user");
            cv.put("Handle", user.getString("screen_name"));
            cv.put("Name", user.getString("name"));
            cv.put("ImageUrl", user.getString("profile_image_url"));
            cv.put("UserId", user.getLong("id"));
            cv.put("Timestamp", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
                    .parse(tweet.getString("created_at")).getTime() / 1000);
        } catch (JSONException | ParseException e) {
            return -1;
        }

        long resultId;
        Database db = DatabaseFactory.getAppDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE _id=" + id);
        try {
            if (!cursor.moveToFirst()) {
                resultId = db.insert(table, cv);
            } else {
                resultId = db.update(table, cv, "_id=" + id);
            }
        } finally {
            cursor.close();
        }

        return resultId;
    }


    /**
     * Unlike the tweet methods, a missing id, screen_name, name, profile_image_url, friends_count,
     * followers_count or url throws a JSONException to the caller instead of returning -1.
     */
    public static long addFriend(JSONObject friend) throws JSONException {

        long id = friend.getLong("id");
        ContentValues friendValues = new ContentValues();
        friendValues.put("_id", id);
        friendValues.put("Handle", friend.getString("screen_name"));
        friendValues.put("Name", friend.getString("name"));
        friendValues.put("ImageUrl", friend.getString("profile_image_url"));
        // The counts are read as strings; SQLite's INTEGER column affinity converts numeric text
        // to an integer when it is stored.
        friendValues.put("Friends", friend.getString("friends_count"));
        friendValues.put("Followers", friend.getString("followers_count"));
        friendValues.put("Url", friend.getString("url"));
        // optJSONObject gives null when status is absent, which selects the else branch.
        JSONObject statusObj = friend.optJSONObject("status");

        if (statusObj != null) {
            // optString returns an empty string for a missing text, so Status is always set in
            // this branch.
            String status = statusObj.optString("text");
            friendValues.put("Status", status);

            String dateString = statusObj.optString("created_at");

            dateString.equalsIgnoreCase("");
        } else {
            friendValues.put("Status", "");
            // Without a status, the current time in seconds becomes the Timestamp, matching the
            // seconds used by the tweet tables.
            long nowDate = System.currentTimeMillis();
            friendValues.put("Timestamp", nowDate / 1000);
        }

        Database db = DatabaseFactory.getAppDatabase();

        long resultId;
        Cursor cursor = db.rawQuery("SELECT * FROM TwitterFriends WHERE _id=" + id);
        try {
            if (!cursor.moveToFirst()) {
                resultId = db.insert("TwitterFriends", friendValues);
            } else {
                resultId = db.update("TwitterFriends", friendValues, "_id=" + id);
            }
        } finally {
            cursor.close();
        }

        return resultId;
    }

    public static void clearFriends() {
        // Each clear method passes a null where clause to the app database's delete for its one
        // table.
        DatabaseFactory.getAppDatabase().delete("TwitterFriends", null);
    }

    public static void clearAtFestivalTweets() {
        DatabaseFactory.getAppDatabase().delete("AtFestivalTweets", null);
    }

    public static void clearFestivalTweets() {
        DatabaseFactory.getAppDatabase().delete("FestivalTweets", null);
    }

    public static void clearPersonalTweets() {
        DatabaseFactory.getAppDatabase().delete("PersonalTweets", null);
    }

}
