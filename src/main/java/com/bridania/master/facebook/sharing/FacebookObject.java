/*
 * Shared base for share objects read from JSON, stored in per-type database tables and rebuilt
 * from cursor rows. It handles the common fields (id, type, url, title, times, scrape flag, post
 * action id, privacy, app and friend details) and defers the type-specific data to abstract hooks:
 * loadDataFromJSON for parsing, getDataContentValues and getDataSqlCreateString for storage,
 * loadDataModel and getModel for reading rows back. Each hook is called from inside the matching
 * base method, so a subclass supplies only its data part and its table name.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class FacebookObject extends Model {

	public static final String TAG = FacebookObject.class.getSimpleName();
	
	// Database Columns
	public static final String KEY_ID = "id";
	/**
	 * Key of the nested JSON object that holds privacy and the subclass data.
	 */
	protected static final String KEY_DATA = "data";
	protected static final String KEY_TYPE = "type";
	protected static final String KEY_URL = "url";
	protected static final String KEY_TITLE = "title";
	protected static final String KEY_IMAGE = "image";
	protected static final String KEY_UPDATED_TIME = "updated_time";
	protected static final String KEY_CREATED_TIME = "created_time";
	protected static final String KEY_POST_ACTION_ID = "post_action_id";
	protected static final String KEY_PRIVACY = "privacy";
	protected static final String KEY_IS_SCRAPED = "is_scraped";
	
	protected static final String KEY_APPLICATION = "application";

	public String id;
	public String friend_id;
	protected String friend_name;
	protected String friend_cover;
	public String type;
	public String shareUrl;
	public String title;
	public String updated_time;
	public String created_time;
	public String post_action_id;
	public String privacy;
	public boolean is_scraped;
	
	public FacebookApplication application;
	
	public static final String INTENT_FACEBOOK_OBJECT = "intent_facebook_object";
	public static final String INTENT_ID = "facebook_object_id";

	
	/**
	 * getShareTitle runs here, before any subclass constructor body or field initializer, so
	 * overrides must not read subclass instance fields.
	 */
	public FacebookObject() {
		this.title = getShareTitle();
	}
	
	/**
	 * id, type and title are required: a missing one throws, is caught, and leaves every later
	 * field unset, with loadDataFromJSON never called. JSON without "title" keeps id, url and type
	 * and the constructor's default title, and nothing else. Optional strings become "" when
	 * absent.
	 */
	protected void loadFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			this.id = jsonObject.getString("id");
			this.shareUrl = jsonObject.optString("url");
			this.type = jsonObject.getString("type");
			this.title = jsonObject.getString("title");
			
			this.updated_time = jsonObject.optString("updated_time");
			this.created_time = jsonObject.optString("created_time");
			
			JSONObject jsonApplication = jsonObject.optJSONObject(KEY_APPLICATION);
			if (jsonApplication != null) {
				this.application = new FacebookApplication(jsonApplication);
			}
			
			this.is_scraped = jsonObject.optBoolean(KEY_IS_SCRAPED);
			this.post_action_id = jsonObject.optString(KEY_POST_ACTION_ID);
			
			JSONObject jsonDataObject = jsonObject.optJSONObject(KEY_DATA);
			if (jsonDataObject != null) {
				this.privacy = jsonDataObject.optString(KEY_PRIVACY);
			}
			
			// Called even when there is no data object; the shown overrides return at once on
			// null.
			loadDataFromJSON(jsonDataObject);
		} catch (Exception e) {
			new StringBuilder("Error in loadFromJSON:\n").append(jsonObject.toString());
		}
	}

	protected abstract void loadDataFromJSON(JSONObject jsonDataObject);

	protected abstract JSONObject getDataInnerJSONObject();

	/**
	 * Fills the common columns, then the subclass's, then the application columns only when
	 * application is set; friend columns are not written here. The same values object is returned.
	 */
	public ContentValues getContentValues(ContentValues values) {
		values.put(KEY_ID, this.id);
		values.put(KEY_TYPE, this.type);
		values.put(KEY_URL, this.shareUrl);
		values.put(KEY_TITLE, this.title);
		values.put(KEY_UPDATED_TIME, this.updated_time);
		values.put(KEY_CREATED_TIME, this.created_time);
		values.put(KEY_IS_SCRAPED, this.is_scraped);
		values.put(KEY_POST_ACTION_ID, this.post_action_id);
		values.put(KEY_PRIVACY, this.privacy);

		getDataContentValues(values);
		
		if (this.application != null) {
			values.put(FacebookApplication.KEY_APP_ID, application.id);
			values.put(FacebookApplication.KEY_APP_NAME, application.name);
			values.put(FacebookApplication.KEY_APP_URL, application.url);
		}
		
		return values;
	}

	protected abstract void getDataContentValues(ContentValues values);

	/**
	 * Always -1; rows are keyed by the string id column instead.
	 */
	@Override
	public long getId() {
		return -1;
	}

	/**
	 * getDataSqlCreateString is spliced in between privacy and the application columns and must
	 * end with a comma; for a general share the middle reads "privacy TEXT,general_strings
	 * TEXT,app_id TEXT". The friend columns come from FacebookFriend's key constants.
	 */
	public String getSqlCreateString() {
		return 	"CREATE TABLE IF NOT EXISTS " + getTableName() + 
				"(" + 
				KEY_ID + " STRING PRIMARY KEY," + 
				FacebookFriend.KEY_FRIEND_ID + " TEXT," +
				FacebookFriend.KEY_FRIEND_NAME + " TEXT," +
				FacebookFriend.KEY_FRIEND_COVER + " TEXT," +
				KEY_TYPE + " TEXT," +
				KEY_URL + " TEXT," +
				KEY_TITLE + " TEXT," +
				KEY_UPDATED_TIME + " TEXT," +
				KEY_CREATED_TIME + " TEXT," +
				KEY_IS_SCRAPED + " INTEGER," +
				KEY_POST_ACTION_ID + " TEXT," +
				KEY_PRIVACY + " TEXT," +
				
				getDataSqlCreateString() +
				
				FacebookApplication.KEY_APP_ID + " TEXT," +
				FacebookApplication.KEY_APP_NAME + " TEXT," +
				FacebookApplication.KEY_APP_URL + " TEXT)";
	}
	
	protected abstract String getDataSqlCreateString();

	public abstract String getTypeString();
	
	/**
	 * The receiver only serves as a factory: getModel gives a fresh instance that receives every
	 * value, and that new object is returned. The cursor must be on a row. An application object
	 * is always attached, even when its three columns are null.
	 */
	public FacebookObject loadModel(Cursor cursor) {
		FacebookObject fbObject = getModel();
		
		fbObject.id = readString(cursor, KEY_ID);
		fbObject.type = readString(cursor, KEY_TYPE);
		fbObject.shareUrl = readString(cursor, KEY_URL);
		fbObject.title = readString(cursor, KEY_TITLE);
		fbObject.updated_time = readString(cursor, KEY_UPDATED_TIME);
		fbObject.created_time = readString(cursor, KEY_CREATED_TIME);
		
		fbObject.is_scraped = readBoolean(cursor, KEY_IS_SCRAPED);
		fbObject.post_action_id = readString(cursor, KEY_POST_ACTION_ID);
		fbObject.privacy = readString(cursor, KEY_PRIVACY);
		
		loadDataModel(cursor, fbObject);
		fbObject.friend_id = readString(cursor, FacebookFriend.KEY_FRIEND_ID);
		fbObject.friend_name = readString(cursor, FacebookFriend.KEY_FRIEND_NAME);
		fbObject.friend_cover = readString(cursor, FacebookFriend.KEY_FRIEND_COVER);
		
		fbObject.application = new FacebookApplication();
		fbObject.application.id = readString(cursor, FacebookApplication.KEY_APP_ID);
		fbObject.application.name = readString(cursor, FacebookApplication.KEY_APP_NAME);
		fbObject.application.url = readString(cursor, FacebookApplication.KEY_APP_URL);
		
		return fbObject;
	}

	protected abstract void loadDataModel(Cursor cursor, FacebookObject fbObject);

	protected abstract FacebookObject getModel();

	/**
	 * Splits on commas: "a,b" gives ["a","b"], "a,,b" keeps the empty middle entry, and null or ""
	 * gives an empty list.
	 */
	public static List<String> parseStringToList(String locationString) {
		List<String> locations = new ArrayList<String>();
		if (locationString != null && !"".equalsIgnoreCase(locationString)) {
			for (String location : locationString.split(",")) {
				locations.add(location);
			}
		}
		return locations;
	}
	
	/**
	 * Only null and the empty string fail.
	 */
	public boolean hasValidId() {
		boolean valid = true;
		valid = valid && id != null && !"".equalsIgnoreCase(id);
		return valid;
	}

	public enum Type {
		Schedule, Location, General,  Unknown,
	}
	
	/**
	 * Rebuilds a friend from the friend_* fields that loadModel fills; its share lists stay null
	 * and it is unselected.
	 */
	public FacebookFriend getFacebookFriend() {
		FacebookFriend friend = new FacebookFriend();
	
		friend.id = this.friend_id;
		friend.name = this.friend_name;
		friend.cover = this.friend_cover;
		return friend;
	}

	/**
	 * Holds one entry, "type" mapped to the subclass type string, such as "FacebookLocation".
	 */
	public HashMap<String, String> getFlurryMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("type", getTypeString());
		
		return map;
	}
	
	protected abstract Type getType();

	protected abstract String getShareTitle();

	protected abstract String getImageUrl();

	protected abstract String getTableName();
	
	/**
	 * A cursor not on a row raises CursorIndexOutOfBoundsException, which each read helper
	 * rethrows wrapped in a RuntimeException.
	 */
	protected final String readString(Cursor cursor, String key) {
		String value = null;
		try {
			value = cursor.getString(cursor.getColumnIndex(key));
		} catch (CursorIndexOutOfBoundsException e) {
			throw new RuntimeException(e);
		}
		return value;
	}
	
	protected final float readFloat(Cursor cursor, String key) {
		float value = 0;
		try {
			value = cursor.getFloat(cursor.getColumnIndex(key));
		} catch(CursorIndexOutOfBoundsException e) {
			throw new RuntimeException(e);
		}
		return value;
	}
	
	protected final long readLong(Cursor cursor, String key) {
		long value = 0;
		try {
			value = cursor.getLong(cursor.getColumnIndex(key));
		} catch (CursorIndexOutOfBoundsException e) {
			throw new RuntimeException(e);
		}
		return value;
	}
	
	/**
	 * Only 0 and 1 are accepted; any other stored integer throws.
	 */
	protected final boolean readBoolean(Cursor cursor, String key) {
		boolean value = false;
		try {
			int bool_int = cursor.getInt(cursor.getColumnIndex(key));
			if(bool_int == 0) {
				value = false;
			} else if(bool_int == 1) {
				value = true;
			} else {
				throw new RuntimeException("boolean can only be 0 or 1");
			}
		} catch (CursorIndexOutOfBoundsException e) {
			throw new RuntimeException(e);
		}
		return value;
	}
	
	protected final double readDouble(Cursor cursor, String key) {
		double value = 0;
		try {
			value = cursor.getDouble(cursor.getColumnIndex(key));
		} catch (CursorIndexOutOfBoundsException e) {
			throw new RuntimeException(e);
		}
		return value;
	}

	protected final int readInt(Cursor cursor, String key) {
		int value = 0;
		try {
			value = cursor.getInt(cursor.getColumnIndex(key));
		} catch (CursorIndexOutOfBoundsException e) {
			throw new RuntimeException(e);
		}
		return value;
	}
	
	@Override
	public String toString() {
		return "";
	}
}
