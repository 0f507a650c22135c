/*
 * Represents a geofenced notification row in the GeoNotifications table with a display limit and a
 * start-to-end time window. The nested loader creates the table, reads rows into models and fills
 * latitude and longitude from the linked stage, because coordinates are not stored in this table.
 * toGeofence turns a model into a Play Services Geofence that fires on entry or on exit. pushToDB
 * upserts by id, and incrementDisplayCount persists the counter after each display.
 */
package com.bridania.master.proximity.manager.geofence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GeoNotification extends Model {

	public static final GeoNotificationModelLoader LOADER = new GeoNotificationModelLoader();

	private static final String TAG = "GeoNotification";
	
	public interface Columns {
		String TABLE_NAME = "GeoNotifications";
		String GEOFENCE_ID = "GeoNotificationId";
		String RADIUS = "Radius";
		String MESSAGE = "Message";
		String START_DATE = "StartDate";
		String END_DATE = "EndDate";
		String LINKING_TYPE_ID = "LinkingTypeId";
		String LINKING_ID = "LinkingId";
		String MAX_DISPLAY_COUNT = "MaxDisplayCount";
		String DISPLAY_COUNT = "DisplayCount";
		String DISPLAY_ON_ENTRY = "DisplayOnEntry";
	}

	public long mId;
	public long mRadius;
	public String mMessage;
	public long mStartDate;
	public long mEndDate;
	public int mLinkingTypeId;
	public long mLinkingId;
	public int mMaxDisplayCount;
	public int mDisplayCount;
	public boolean mDisplayOnEntry;
	/**
	 * mLat and mLon are not written by getContentValues; they are only filled when the loader
	 * reads a row.
	 */
	public double mLat;
	public double mLon;

	public GeoNotification() {
	}

	public GeoNotification(long inId, long inRadius, String inMessage,
			long inStartDate, long inEndDate, int inLinkingTypeId, long inLinkingId,
			int inMaxDisplayCount, int inDisplayCount, boolean inDisplayOnEntry,
			double inLatitude, double inLongitude
			) {
		mId = inId;
		mRadius = inRadius;
		mMessage = inMessage;
		mStartDate = inStartDate;
		mEndDate = inEndDate;
		mLinkingTypeId = inLinkingTypeId;
		mLinkingId = inLinkingId;
		mMaxDisplayCount = inMaxDisplayCount;
		mDisplayCount = inDisplayCount;
		mDisplayOnEntry = inDisplayOnEntry;
		mLat = inLatitude;
		mLon = inLongitude;
	}

	/**
	 * The Long is unboxed, so a null argument throws NullPointerException.
	 */
	public GeoNotification(Long inId) {
		this.mId = inId;
	}

	@Override
	public long getId() {
		return mId;
	}
	
	/**
	 * Increments the count, upserts the whole row through pushToDB, then updates the DisplayCount
	 * column for the same id.
	 */
	public void incrementDisplayCount(){
      	
      	mDisplayCount++;

      	pushToDB();
      	
      	ContentValues cv = new ContentValues();
      	
      	cv.put(Columns.DISPLAY_COUNT, mDisplayCount);

      	final Database db = DatabaseFactory.getAppDatabase();

      	db.update(Columns.TABLE_NAME, cv, Columns.GEOFENCE_ID + "=?", new String[]{String.valueOf(mId)});
		
	}
	
	/**
	 * The request id is the notification id as a string, so geofence events can be matched back to
	 * a row. The long radius is widened to the float that setCircularRegion takes.
	 */
	public Geofence toGeofence(){
		return new Geofence.Builder()
	            .setRequestId(String.valueOf(mId))
	            .setTransitionTypes(mDisplayOnEntry ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT)
	            .setCircularRegion(mLat, mLon, mRadius)
	            .setExpirationDuration(Geofence.NEVER_EXPIRE)
	            .build();
	}
	
	/**
	 * The display limit is checked first, and then the current time must fall within both
	 * inclusive bounds. For example, with start 100, end 200 and a current time of 200, the
	 * notification is valid, but at 201 it is not.
	 */
	public boolean isValid(){
		if(!hasReachedDisplayLimit()){
			long currentTimeSeconds = TimeUtils.getCurrentTime();
			if(mStartDate <= currentTimeSeconds && currentTimeSeconds <= mEndDate) return true;
		}
		return false;
	}
	
	public boolean hasReachedDisplayLimit(){
		// For example, with a maximum of 3 and a count of 3, the limit is reached. A maximum of 0
		// counts as reached from the start, so isValid then always returns false.
		return mDisplayCount >= mMaxDisplayCount;
	}

	@Override
	public ModelType getModelType() {
		return LOADER.getModelType();
	}

	/**
	 * The boolean is stored by ContentValues as an integer column value, matching the INTEGER type
	 * in the create statement.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(Columns.GEOFENCE_ID, mId);
		cv.put(Columns.RADIUS, mRadius);
		cv.put(Columns.MESSAGE, mMessage);
		cv.put(Columns.START_DATE, mStartDate);
		cv.put(Columns.END_DATE, mEndDate);
		cv.put(Columns.LINKING_TYPE_ID, mLinkingTypeId);
        cv.put(Columns.LINKING_ID, mLinkingId);
        cv.put(Columns.MAX_DISPLAY_COUNT, mMaxDisplayCount);
        cv.put(Columns.DISPLAY_COUNT, mDisplayCount);
        cv.put(Columns.DISPLAY_ON_ENTRY, mDisplayOnEntry);

		return cv;
	}

	/**
	 * Refreshes every field except the id from the stored row. getGeoNotification returns a blank
	 * instance rather than null when no row exists, and in that case the blank instance's default
	 * values are copied in.
	 */
	public void updateModel() {
		GeoNotification notification = LOADER.getGeoNotification(mId);

		if (notification != null) {
			mRadius = notification.mRadius;
			mMessage = notification.mMessage;
			mStartDate = notification.mStartDate;
			mEndDate = notification.mEndDate;
			mLinkingTypeId = notification.mLinkingTypeId;
			mLinkingId = notification.mLinkingId;
			mMaxDisplayCount = notification.mMaxDisplayCount;
			mDisplayCount = notification.mDisplayCount;
			mDisplayOnEntry = notification.mDisplayOnEntry;
			mLat = notification.mLat;
			mLon = notification.mLon;
		}
	}

	public void pushToDB(){
		final ContentValues contentValues = this.getContentValues();
		long eventId = 0;
		try {
			// The id was put as a long, so getAsLong returns it; if that fails, the lookup uses 0.
			eventId = contentValues.getAsLong(Columns.GEOFENCE_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Database db = DatabaseFactory.getAppDatabase();
		String sql = "SELECT " + Columns.GEOFENCE_ID + " FROM " + Columns.TABLE_NAME + " WHERE "
				+ Columns.GEOFENCE_ID + "=?";

		final Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(eventId)});
		// Only the existence of a row matters here, so the cursor is closed right after the first
		// move.
		final boolean exists = cursor.moveToFirst();
		cursor.close();

		if (exists) {
			db.update(Columns.TABLE_NAME, contentValues, Columns.GEOFENCE_ID + "=?",
					new String[] {String.valueOf(eventId)}
			);
		} else {
			db.insert(Columns.TABLE_NAME, contentValues);
		}
	}

	@Override
	public boolean equals(Object object) {
		boolean result;
		if (object instanceof GeoNotification) {
			GeoNotification comparison = (GeoNotification) object;
			// Two notifications are equal when their ids match, regardless of every other field.
			result = this.mId == comparison.mId;
		} else {
			result = super.equals(object);
		}
		return result;
	}

	@Override
	public String toString(){
		final String header =  super.toString();
		final String notification = "--------------" + header + "--------------";

		final String id = "mId:"+ mId;
		final String radius = "mRadius:" + mRadius;
		final String message = "mMessage:" + mMessage;
		final String startdate = "mStartDate:" +mStartDate;
		final String enddate = "mEndDate:" +mEndDate;
		final String linkingtypeid = "mLinkingTypeId:"+mLinkingTypeId;
		final String linkingid = "mLinkingId:"+mLinkingId;
        final String maxDisplayCount = "mMaxDisplayCount:"+mMaxDisplayCount;
        final String displayCount = "mDisplayCount:"+mDisplayCount;
        final String displayOnEntry = "mDisplayOnEntry:"+mDisplayOnEntry;
        final String Latitude = "mLat:"+mLat;
        final String Longitude = "mLon:"+mLon;

		return notification +"\n"+
				id+"\n"+
				radius+"\n"+
				message+"\n"+
				startdate+"\n"+
				enddate+"\n"+
				linkingtypeid+"\n"+
				linkingid+"\n"+
                maxDisplayCount+"\n"+
                displayCount+"\n"+
                displayOnEntry+"\n"+
                Latitude+"\n"+
                Longitude+"\n"+
				notification;
	}

	/**
	 * Maps JSON keys and database rows to GeoNotification. A single instance is shared through
	 * LOADER.
	 */
	public static class GeoNotificationModelLoader extends ModelLoader {

		protected GeoNotificationModelLoader() {
			// Parsers are keyed by column name. The int columns also use JsonLongParser.
			putParserHelper(Columns.GEOFENCE_ID, new JsonLongParser(Columns.GEOFENCE_ID));
			putParserHelper(Columns.RADIUS, new JsonLongParser(Columns.RADIUS));
			putParserHelper(Columns.MESSAGE, new JsonStringParser(Columns.MESSAGE));
			putParserHelper(Columns.START_DATE, new JsonLongParser(Columns.START_DATE));
			putParserHelper(Columns.END_DATE, new JsonLongParser(Columns.END_DATE));
			putParserHelper(Columns.LINKING_TYPE_ID, new JsonLongParser(Columns.LINKING_TYPE_ID));
			putParserHelper(Columns.LINKING_ID, new JsonLongParser(Columns.LINKING_ID));
            putParserHelper(Columns.MAX_DISPLAY_COUNT, new JsonLongParser(Columns.MAX_DISPLAY_COUNT));
            putParserHelper(Columns.DISPLAY_COUNT, new JsonLongParser(Columns.DISPLAY_COUNT));
            putParserHelper(Columns.DISPLAY_ON_ENTRY, new JsonBooleanParser(Columns.DISPLAY_ON_ENTRY));
		}

		@Override
		public ModelType getModelType() {
			return ModelType.GEOFENCE;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// The one supported subpackage name is the table name itself.
			return Arrays.asList(Columns.TABLE_NAME);
		}

		@Override
		public String getTableName() {
			return Columns.TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return Columns.GEOFENCE_ID;
		}

		@Override
		public String getSqlCreateString() {

			final StringBuilder sqlCreate = new StringBuilder();

			// Coordinates have no columns here because they come from the linked stage, and
			// DisplayOnEntry is stored as 0 or 1.
			sqlCreate.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(")
					.append(Columns.GEOFENCE_ID).append(" INTEGER PRIMARY KEY,")
					.append(Columns.RADIUS).append(" INTEGER,")
					.append(Columns.MESSAGE).append(" TEXT,")
					.append(Columns.START_DATE).append(" INTEGER,")
					.append(Columns.END_DATE).append(" INTEGER,")
					.append(Columns.LINKING_TYPE_ID).append(" INTEGER,")
					.append(Columns.LINKING_ID).append(" INTEGER,")
                    .append(Columns.MAX_DISPLAY_COUNT).append(" INTEGER,")
                    .append(Columns.DISPLAY_COUNT).append(" INTEGER,")
                    .append(Columns.DISPLAY_ON_ENTRY).append(" INTEGER")
					.append(")");

			return sqlCreate.toString();
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			// Calling this on this loader always throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public Model loadModel(Cursor cursor) {
			GeoNotification model = new GeoNotification();
			model.mId = readLong(cursor, Columns.GEOFENCE_ID);
			model.mRadius = readLong(cursor, Columns.RADIUS);
			model.mMessage = readString(cursor, Columns.MESSAGE);
			model.mStartDate = readLong(cursor, Columns.START_DATE);
			model.mEndDate = readLong(cursor, Columns.END_DATE);
			model.mLinkingTypeId = readInt(cursor, Columns.LINKING_TYPE_ID);
			model.mLinkingId = readLong(cursor, Columns.LINKING_ID);
            model.mMaxDisplayCount = readInt(cursor, Columns.MAX_DISPLAY_COUNT);
            model.mDisplayCount = readInt(cursor, Columns.DISPLAY_COUNT);
            model.mDisplayOnEntry =  readBoolean(cursor, Columns.DISPLAY_ON_ENTRY);

			// Each loaded row runs an extra stage query to resolve its position.
			LatLng latlng = getLinkedLatLng(model);
			model.mLat = latlng.latitude;
			model.mLon = latlng.longitude;

			return model;
		}

		// Linking type 0 takes its position from the linked stage
		private LatLng getLinkedLatLng(GeoNotification model) {
			// (0, 0) is returned when the linking type is not 0 or when no stage row matches
			// mLinkingId.
			LatLng result = new LatLng(0, 0);

			switch (model.mLinkingTypeId) {
				case (0):
					String query = "SELECT Latitude, Longitude FROM " + Stage.LOADER.getTableName() + " WHERE " + Stage.LOADER.getIdColumnName() + "=" + model.mLinkingId;
					final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(query);
					try {
						boolean hasRows = cursor.moveToFirst();

						if (hasRows) {
							// If several stage rows match, the loop keeps the coordinates of the
							// last one.
							do {
								result = new LatLng(readDouble(cursor, "Latitude"), readDouble(cursor, "Longitude"));
							} while (cursor.moveToNext());
						}
					}finally{
						cursor.close();
					}

					break;
				default:
					break;
			}
			return result;
		}

		public List<GeoNotification> getAllGeoNotification(){

			final List<GeoNotification> tempList = new ArrayList<>();

			final String query = "SELECT * FROM "+GeoNotification.Columns.TABLE_NAME;

			final Cursor cursor;

			// A SQLiteException is treated as a missing table: the table is created and an empty
			// list is returned.
			try{
				cursor = DatabaseFactory.getAppDatabase().rawQuery(query);
			}catch(SQLiteException e){

				DatabaseFactory.getAppDatabase().execSQL(getSqlCreateString());

				return tempList;
			}

			if(cursor.moveToFirst()){
				do{
					// loadModel reads the row at the cursor's current position and runs its own
					// stage query before the loop moves on.
					final GeoNotification model = (GeoNotification) GeoNotification.LOADER.loadModel(cursor);
					tempList.add(model);
				}while(cursor.moveToNext());
			}

			cursor.close();

			return tempList;
		}

		public GeoNotification getGeoNotification(long inId) {
			final String query = "SELECT * FROM " + GeoNotification.Columns.TABLE_NAME + " WHERE " +
					GeoNotification.Columns.GEOFENCE_ID + "=" + inId;
			final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(query);
			// When no row matches, callers receive this empty instance with id 0 instead of null.
			final GeoNotification result = new GeoNotification();
			try {
				if (cursor.moveToFirst()) {
					return (GeoNotification) GeoNotification.LOADER.loadModel(cursor);
				} else {
					return result;
				}
			} finally {
				cursor.close();
			}
		}
	}

}
