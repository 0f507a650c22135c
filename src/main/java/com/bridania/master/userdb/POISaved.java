/*
 * Keeps a user's per-place flags (tried, on the user's menu, pending sync) and an optional rating
 * and review in the POISaves table of the user database, one row per place id. The constructor
 * checks whether a row exists for the id and loads the three flags from it, otherwise starting
 * them all false. Each toggle then changes the fields and writes them back with an update or, for
 * a new id, an insert. Review values are not cached and are read from the row on every call.
 * Static queries return the ids of all rows, or only those with a given flag set to 1.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

public class POISaved extends PersonalDataModel implements UserPOI {

	public static final String KEY_TABLE_NAME = "POISaves";

    /**
     * Column names for the table; the user's rating and review text are stored in the generic
     * KeyAdd1 and KeyAdd2 columns.
     */
    public static final String KEY_ID = "MapPinId",
	KEY_IS_DIRTY = "IsDirty",
    KEY_IS_TRIED = "IsTried",
    KEY_IS_MENU = "IsUserMenu",
    KEY_TRIED_TIME = "TriedTime",
    KEY_USER_REVIEW_RATING = "KeyAdd1",
    KEY_USER_REVIEW_TEXT = "KeyAdd2",
    KEY_ADD3 = "KeyAdd3",
    KEY_ADD4 = "KeyAdd4";

	/**
	 * User database obtained once in the constructor; every read and write of this instance goes
	 * through it.
	 */
	private Database userDatabase;

	private long poiId;
	private boolean dirty;
	private boolean tried;
	private boolean userMenu;
    /**
     * Seconds since the epoch, set only by toggleTried; the constructor does not read it from the
     * row, so a fresh instance reports 0.
     */
    private long triedTime;

	/**
	 * Shared creator for the table SQL. All columns are nullable and MapPinId has no key
	 * constraint, so one row per id depends on the existence checks before each insert.
	 */
	public static POISavedSqlCreator CREATOR = new POISavedSqlCreator();

	public static class POISavedSqlCreator implements SqlCreator {

		public String getSqlCreateString() {
            StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS ").append(KEY_TABLE_NAME).append("(");
			sql.append(KEY_ID).append(" INTEGER,");
			sql.append(KEY_IS_DIRTY).append(" INTEGER,");
            sql.append(KEY_IS_TRIED).append(" INTEGER,");
            sql.append(KEY_IS_MENU).append(" INTEGER,");
            sql.append(KEY_TRIED_TIME).append(" INTEGER,");
            sql.append(KEY_USER_REVIEW_RATING).append(" TEXT,");
            sql.append(KEY_USER_REVIEW_TEXT).append(" TEXT,");
            sql.append(KEY_ADD3).append(" TEXT,");
            sql.append(KEY_ADD4).append(" TEXT)");
			return sql.toString();
		}
	}
	
	@Override
	public long getId() {
		return poiId;
	}

    @Override
    public long getTriedTime() {
        return triedTime;
    }

	public boolean isDirty() {
		return dirty;
	}

	public void clearDirty() {
		dirty = false;
		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, 0);

		// The where clause is built by concatenating the numeric id. If no row exists, nothing is
		// updated, but the field is still cleared.
		userDatabase.update(KEY_TABLE_NAME, values, KEY_ID+"="+poiId);
	}

    public boolean isTried() { return tried; }

    public void toggleTried() {
        userMenu = !userMenu;
        tried = !tried;
        dirty = !dirty;
        // Stored in whole seconds: 5,999 ms integer-divides to 5.
        triedTime = System.currentTimeMillis()/1000;
        ContentValues values = new ContentValues();
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_IS_MENU, userMenu ? 1 : 0);
        values.put(KEY_IS_TRIED, tried ? 1 : 0);
        values.put(KEY_TRIED_TIME, triedTime);

        // Re-reads the full id list on each call to choose between update and insert.
        if(getPOIs(userDatabase).contains(poiId)) {
            userDatabase.update(KEY_TABLE_NAME, values, KEY_ID + "=" + poiId);
        } else {
            values.put(KEY_ID, poiId);
            userDatabase.insert(KEY_TABLE_NAME, values);
        }
    }

    public boolean isReviewed() {
        // Reads KeyAdd1 fresh from the row. A missing row, a null value or an empty string all
        // count as not reviewed.
        Cursor cursor = userDatabase.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_RATING}, KEY_ID+"=?", new String[]{String.valueOf(poiId)}, null, null, null);
        try {
            if(cursor.moveToFirst()) {
                String rating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));
                if(rating != null && !rating.isEmpty()) {
                    return true;
                }
            }
        } finally {
            // Closed in finally, so the cursor is released on every return path, including the
            // early return of true.
            cursor.close();
        }
        return false;
    }

    public void setReview(String rating, String review) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_REVIEW_RATING, rating);
        values.put(KEY_USER_REVIEW_TEXT, review);

        // Only updates an existing row. For an id with no row yet, the review is dropped, so a row
        // must first be created, for example by a toggle.
        if(getPOIs(userDatabase).contains(poiId)) {
            userDatabase.update(KEY_TABLE_NAME, values, KEY_ID + "=" + poiId);
        }
    }

    public int getReviewRating() {
        Cursor cursor = userDatabase.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_RATING}, KEY_ID+"=?", new String[]{String.valueOf(poiId)}, null, null, null);
        try {
            if(cursor.moveToFirst()) {
                String rating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));
                if(rating != null && !rating.isEmpty()) {
                    // Stored as text, so "4" parses to 4. Non-numeric text makes parseInt throw
                    // NumberFormatException, and the finally block still closes the cursor.
                    return Integer.parseInt(rating);
                }
            }
        } finally {
            cursor.close();
        }
        // 0 stands for no row, a null rating or an empty rating.
        return 0;
    }

    public String getReviewText() {
        Cursor cursor = userDatabase.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_TEXT}, KEY_ID+"=?", new String[]{String.valueOf(poiId)}, null, null, null);
        try {
            if(cursor.moveToFirst()) {
                String review = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_TEXT));
                if(review != null && !review.isEmpty()) {
                    return review;
                }
            }
        } finally {
            cursor.close();
        }
        // Returns null, not an empty string, when there is no row or the text is empty.
        return null;
    }

    public boolean isUserMenu() { return userMenu; }

    /**
     * Unlike toggleTried, this writes the current dirty and tried values unchanged and leaves
     * TriedTime untouched.
     */
    public void toggleUserMenu() {
        userMenu = !userMenu;
        ContentValues values = new ContentValues();
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_IS_MENU, userMenu ? 1 : 0);
        values.put(KEY_IS_TRIED, tried ? 1 : 0);
        if(getPOIs(userDatabase).contains(poiId)) {
            userDatabase.update(KEY_TABLE_NAME, values, KEY_ID + "=" + poiId);
        } else {
            values.put(KEY_ID, poiId);
            userDatabase.insert(KEY_TABLE_NAME, values);
        }
    }

    public void remove() {
        userDatabase.delete(KEY_TABLE_NAME, KEY_ID+"="+poiId);
    }

	/**
	 * Flags are loaded only when a row for the id exists. Otherwise nothing is written until a
	 * toggle inserts the row.
	 */
	public POISaved(long poiId) {
        this.userDatabase = DatabaseFactory.getUserDatabase();

		this.poiId = poiId;
        if(getPOIs(userDatabase).contains(this.poiId)) {
            this.dirty = isMapPinDirty(poiId);
            this.tried = isMapPinTried(poiId);
            this.userMenu = isMapPinMenu(poiId);
        } else {
            this.dirty = false;
            this.tried = false;
            this.userMenu = false;
        }
	}
	
	/**
	 * Reads IsDirty with the id concatenated into the SQL. A stored 1 gives true, any other value
	 * gives false, and no matching row gives true.
	 */
	public boolean isMapPinDirty(long id) {
		Cursor cursor = userDatabase.rawQuery("SELECT " +
				KEY_IS_DIRTY +
				" FROM " + KEY_TABLE_NAME +
				" WHERE " + KEY_ID +"=" + id);
        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            } else {
                return true;
            }
        } finally {
            cursor.close();
        }
	}
	
	/**
	 * Same pattern for IsTried: 1 gives true, other values false, and no row gives true.
	 */
	public boolean isMapPinTried(long id) {
        Cursor cursor = userDatabase.rawQuery("SELECT " +
                KEY_IS_TRIED +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_ID +"=" + id);
        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            } else {
                return true;
            }
        } finally {
            cursor.close();
        }
	}

    /**
     * Same pattern for IsUserMenu: 1 gives true, other values false, and no row gives true.
     */
    public boolean isMapPinMenu(long id) {
        Cursor cursor = userDatabase.rawQuery("SELECT " +
                KEY_IS_MENU +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_ID +"=" + id);
        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            } else {
                return true;
            }
        } finally {
            cursor.close();
        }
    }

	/**
	 * Ids of all rows in the order the query returns them; Utils.convertCursorToIds turns the
	 * cursor into the list.
	 */
	public static ArrayList<Long> getPOIs(Database userDatabase) {
        Cursor cursor = userDatabase.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME);
        return Utils.convertCursorToIds(cursor);
	}

    /**
     * Only rows whose IsDirty is exactly 1; rows with 0 or NULL are left out.
     */
    public static ArrayList<Long> getDirtyPOIs(Database userDatabase) {
        Cursor cursor = userDatabase.rawQuery("SELECT " +
                KEY_ID +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_IS_DIRTY + "=1");
        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getTriedPOIs(Database userDatabase) {
        Cursor cursor = userDatabase.rawQuery("SELECT " +
                KEY_ID +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_IS_TRIED+ "=1");
        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getMenuPOIs(Database userDatabase) {
        Cursor cursor = userDatabase.rawQuery("SELECT " +
                KEY_ID +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_IS_MENU + "=1");
        return Utils.convertCursorToIds(cursor);
    }
}
