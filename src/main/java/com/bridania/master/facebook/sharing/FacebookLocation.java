/*
 * Models a location share: a location type plus latitude, longitude and altitude. In JSON the data
 * object holds "location_type" and a nested "location" object with the three numbers, and
 * getDataInnerJSONObject writes the same shape that loadDataFromJSON reads. The base class drives
 * storage, handing over values to fill and a fresh object to load, while the share intent carries
 * only id, latitude and longitude.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLocation extends FacebookObject {
	private static final String TAG = FacebookLocation.class.getSimpleName();
	
	public static final String OBJECT_KEY = "location";

	public static final String KEY_TABLE = "FacebookShareLocation";
	
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LOCATION_TYPE = "location_type";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_ALTITUDE = "altitude";
	
	public static final String INTENT_LAT = "location_lat";
	public static final String INTENT_LON = "location_lon";
	
	public String location_type;
	public double latitude;
	public double longitude;
	public double altitude;
	
	/**
	 * New objects default to type "user"; the JSON constructor does not set this and takes the
	 * type from JSON, so JSON without it leaves the type null.
	 */
	public FacebookLocation() {
		this.location_type = "user";
	}
	
	public FacebookLocation(double latitude, double longitude) {
		this.location_type = "user";
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public FacebookLocation(JSONObject jsonObject) {
		loadFromJSON(jsonObject);
	}
	
	@Override
	protected JSONObject getDataInnerJSONObject() {
		// Builds {"location_type": ..., "location": {"latitude", "longitude", "altitude"}}.
		// org.json rejects NaN and infinite doubles; then the inner object is never attached and
		// an empty object comes back.
		JSONObject jsonSchedule = new JSONObject();
		
		try {
			JSONObject jsonLocation = new JSONObject();
			
			jsonLocation.put("latitude", latitude);
			jsonLocation.put("longitude", longitude);
			jsonLocation.put("altitude", altitude);
			
			jsonSchedule.put("location_type", location_type);
			jsonSchedule.put(FacebookLocation.OBJECT_KEY, jsonLocation);
		} catch (JSONException e) {
			return jsonSchedule;
		}
		return jsonSchedule;
	}

	@Override
	protected void loadDataFromJSON(JSONObject jsonDataObject) {
		if (jsonDataObject == null) {
			return;
		}
		try {
			// Keys are read in order and any failure stops there: a data object missing "altitude"
			// keeps the type, latitude and longitude just read, while altitude keeps its earlier
			// value.
			this.location_type = jsonDataObject.getString("location_type");
			JSONObject jsonLocation = jsonDataObject.getJSONObject(OBJECT_KEY);
			this.latitude = jsonLocation.getDouble("latitude");
			this.longitude = jsonLocation.getDouble("longitude");
			this.altitude = jsonLocation.getDouble("altitude");
		} catch (Exception e) {
			new StringBuilder("Error in loadDataFromJSON:\n").append(jsonDataObject.toString());
		}
	}

	@Override
	protected void getDataContentValues(ContentValues values) {
		values.put(KEY_LOCATION_TYPE, location_type);
		values.put(KEY_LATITUDE, latitude);
		values.put(KEY_LONGITUDE, longitude);
		values.put(KEY_ALTITUDE, altitude);
	}

	@Override
	protected Type getType() {
		return Type.Location;
	}

	@Override
	protected void loadDataModel(Cursor cursor, FacebookObject fbObject) {
		FacebookLocation fbLocation = (FacebookLocation)fbObject;
		fbLocation.location_type = readString(cursor, KEY_LOCATION_TYPE);
		fbLocation.latitude = readDouble(cursor, KEY_LATITUDE);
		fbLocation.longitude = readDouble(cursor, KEY_LONGITUDE);
		fbLocation.altitude = readDouble(cursor, KEY_ALTITUDE);
	}

	@Override
	protected FacebookObject getModel() {
		return new FacebookLocation();
	}

	@Override
	public ModelType getModelType() {
		return ModelType.FACEBOOK_LOCATION;
	}

	@Override
	protected String getTableName() {
		return KEY_TABLE;
	}

	@Override
	public String getTypeString() {
		return TAG;
	}

	/**
	 * Also used by the base constructor as the default title before any JSON or row is loaded.
	 */
	@Override
	protected String getShareTitle() {
		return "Find Me at " + PreferencesFactory.getGlobalPreferences().getFestivalName();
	}

	@Override
	protected String getImageUrl() {
		return PreferencesFactory.getActiveSocialPreferences().getFacebookShareLocationImageUrl();
	}
	
	// Share intents
	public static Intent createShareIntent(FacebookLocation facebookLocation) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_FACEBOOK_OBJECT, facebookLocation.getTypeString());
		// Only id, latitude and longitude travel in the intent; location type and altitude do not.
		intent.putExtra(INTENT_LAT, facebookLocation.latitude);
		intent.putExtra(INTENT_LON, facebookLocation.longitude);
		intent.putExtra(INTENT_ID, facebookLocation.id);
		return intent;
	}

	public static FacebookObject createFromShareIntent(Intent intent) {
		FacebookLocation facebookLocation = new FacebookLocation();
		// The object-type extra must be present, and a mismatch gives null; missing coordinates
		// read as 0.0, and the result keeps the default "user" type and altitude 0.
		if (intent.getStringExtra(INTENT_FACEBOOK_OBJECT).equalsIgnoreCase(facebookLocation.getTypeString())) {
			facebookLocation.id = intent.getStringExtra(INTENT_ID);
			facebookLocation.latitude = intent.getDoubleExtra(INTENT_LAT, 0d);
			facebookLocation.longitude = intent.getDoubleExtra(INTENT_LON, 0d);
			return facebookLocation;
		}
		return null;
	}
	
	@Override
	protected String getDataSqlCreateString() {
		// Each column ends with a comma because the base schema appends the application columns
		// directly after.
		return 	KEY_LOCATION_TYPE + " TEXT," +
				KEY_LATITUDE + " REAL," +
				KEY_LONGITUDE + " REAL," +
				KEY_ALTITUDE + " REAL," +
				"";
	}
}
