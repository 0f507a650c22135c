/*
 * Represents one map pin and moves it between four forms: a JSON object from the server (string
 * constructor), a row of the POI table (getContentValues and POILoader.loadModel), an Android
 * Parcel (writeToParcel and the Parcel constructor), and in-memory copies (duplicate,
 * getMapPinModelEquivalent). The nested POILoader owns the table schema and the Discover queries.
 * Those queries fetch pin ids with SQL, then resolve each id through ModelCore.requestModel and
 * skip any id that fails. setIsFavorited writes favorite state straight to the table and sets
 * IsDirty=1; getAllDirtyMapPinItemIds lists such rows until clearDirty resets the flag. The column
 * names in getContentValues, getSqlCreateString and loadModel must stay in step.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.R;
import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters for optional text (location, social handles, image URLs) turn null into an empty string,
 * so callers can test isEmpty without a null check. getDescription, getWebsite, getBoothCode and
 * getTypeDisplayName return the stored value as is, null included.
 */
public class POI extends Model implements Parcelable, FestModel, DiscoverModel, ProfileModel {
	
	/**
	 * Primary key column and JSON key for the pin id; it is the loader's id column and the WHERE
	 * key in clearDirty and setIsFavorited.
	 */
	public static final String KEY_POI_ID 			= "MapPinId";
	
	/**
	 * Holds the pin type column and JSON key, not the pin's own id.
	 */
	public static final String KEY_ID 				= "MapPinTypeId";
	public static final String KEY_POI_FAVORITED 	= "IsFavorited";
	/**
	 * Stored in seconds, as set by setIsFavorited.
	 */
	public static final String KEY_LIKED_TIME 		= "LikedTime";
	public static final String KEY_IS_DIRTY 		= "IsDirty";
	public static final String KEY_WEBSITE 			= "MapPinWebsite";
	public static final String KEY_FACEBOOK_URL		= "Facebook";
	public static final String KEY_INSTAGRAM_URL	= "Instagram";
	public static final String KEY_SORT_ORDER		= "SortOrder";

	/**
	 * Table used by the direct updates in clearDirty and setIsFavorited; POILoader.getTableName
	 * returns the same value.
	 */
	public static final String KEY_TABLE_NAME = "POI";

	private long mapPinId;
	private long mapPinTypeId;
	private String name;
	private String description;
	private double latitude;
	private double longitude;
	private String location;
	private boolean removed;
	private String bigImageUrl;
	private String listViewImageUrl;

	private String originalImageUrl;
	private String masterImageUrl;
	private String smallImageUrl;
	private String twitterHandle;
	private String facebook;
	private String instagram;

	private String typeDisplayName;
	/**
	 * True after setIsFavorited until clearDirty; mirrors the IsDirty column.
	 */
	private boolean dirty = false;
	/**
	 * Cached result of the last isVendorTried call; not stored in the table.
	 */
	private boolean tried;
	/**
	 * Set only through setIsVendor, as getMapPinModelEquivalent does; not read from JSON or the
	 * table.
	 */
	private boolean vendor;
	private boolean favorited;
	/**
	 * Seconds since the epoch of the last favorite change; zero until one is made or loaded.
	 */
	private long likedTime;
	private double averageRating;
	private int reviewCount;
	private String priceRange;
	private String website;
	private String boothCode;
	private int sortOrder;
	private MapPinAddress mapPinAddress;

	/**
	 * Filled by loadModel or setSubTypeList; stays null on objects built from JSON, a Parcel or
	 * the id constructor, so getSubTypeListString needs it set first.
	 */
	private ArrayList<SubTypes> subTypeList;
	public SubTypes subType;

	/**
	 * Used by the loader, duplicate and getMapPinModelEquivalent, which fill fields directly.
	 */
	private POI() {}

	/**
	 * Sets only the id; every other field keeps its default.
	 */
	public POI(long modelId) {
		this.mapPinId = modelId;
	}
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("MapPinId: " + mapPinId + " ; ");
		sb.append("MapPinTypeId: " + mapPinTypeId + " ; ");
		sb.append("MapPinName: " + name + " ; ");
		sb.append("MapPinDescription: " + description + " ; ");
		sb.append("Lat: " + latitude + " ; ");
		sb.append("Long: " + longitude + " ; ");
		sb.append("MapPinCommonLocation: " + location + " ; ");
		sb.append("IsRemoved: " + removed + " ; ");
		sb.append("BigImageUrl: " + bigImageUrl + " ; ");
		sb.append("ListViewImageUrl: " + listViewImageUrl + " ; ");
		sb.append("MasterImageUrl: " + masterImageUrl + " ; ");
		sb.append("OriginalImageUrl: " + originalImageUrl + " ; ");
		sb.append("SmallImageUrl: " + smallImageUrl + " ; ");
		sb.append("TwitterHandle: " + twitterHandle + " ; ");
		sb.append("MapPinTypeDisplayName: " + typeDisplayName + " ; ");
		sb.append("BoothCode: " + boothCode + " ; ");
		sb.append("Facebook: " + facebook + " ; ");
		sb.append("Instagram: " + instagram + " ; ");
		return sb.toString();
	}

	/**
	 * Fields are read in order, and any exception is caught and printed, so a missing key stops
	 * parsing midway. For example, if "BoothCode" is absent, id, type, name, description,
	 * coordinates and location are set, but removed, sortOrder, URLs, handles, ratings and the
	 * address keep their defaults. Keys read with getString and no isNull check therefore act as
	 * required.
	 */
	public POI(String jsonString) {

		try {
			JSONObject json = new JSONObject(jsonString);
			this.mapPinId = json.getLong(KEY_POI_ID);
			this.mapPinTypeId = json.getLong(KEY_ID);
			this.name = json.getString("MapPinName");
			this.description = json.getString("MapPinDescription");

			// JSON null coordinates become 0.0, so such a pin sits at latitude 0, longitude 0.
			if (json.isNull("Lat"))
				this.latitude = 0.0;
			else
				this.latitude = json.getDouble("Lat");

			if (json.isNull("Long"))
				this.longitude = 0.0;
			else
				this.longitude = json.getDouble("Long");

			if (json.isNull("MapPinCommonLocation"))
				this.location = null;
			else
				this.location = json.getString("MapPinCommonLocation");

			this.boothCode = json.getString("BoothCode");

			if (json.isNull("IsRemoved"))
				this.removed = false;
			else
				this.removed = json.getBoolean("IsRemoved");

			if(json.isNull(KEY_SORT_ORDER)) {
				this.sortOrder = 0;
			} else {
				this.sortOrder = json.getInt(KEY_SORT_ORDER);
			}
			this.bigImageUrl = json.getString("BigImageUrl");

			this.listViewImageUrl = json.getString("ListViewImageUrl");

			if (json.isNull("TwitterHandle"))
				this.twitterHandle = null;
			else
				this.twitterHandle = json.getString("TwitterHandle");

			this.website = json.getString(KEY_WEBSITE);
			this.instagram = json.getString(KEY_INSTAGRAM_URL);
			this.facebook = json.getString(KEY_FACEBOOK_URL);

			this.typeDisplayName = json.getString("MapPinTypeDisplayName");

			if (json.isNull("NumberOfReviews"))
				this.reviewCount = 0;
			else
				this.reviewCount = json.getInt("NumberOfReviews");

			if (json.isNull("AverageRating"))
				this.averageRating = 0.0;
			else
				this.averageRating = json.getDouble("AverageRating");

			// The address is built only when present and is given this pin's id so it can be tied
			// back to it.
			if(!json.isNull("MapPinAddress")) {
				this.mapPinAddress = new MapPinAddress(json.getJSONObject("MapPinAddress"));
				this.mapPinAddress.setMapPinId(this.mapPinId);
			}

		} catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public String getTableName() {
		// Delegates to the static LOADER, so instance and loader name the same table.
		return LOADER.getTableName();
	}

	@Override
	public ContentValues getContentValues(ContentValues values) {
		values.put(KEY_POI_ID, this.mapPinId);
		values.put(KEY_ID, this.mapPinTypeId);
		values.put("MapPinName", this.name);
		values.put("MapPinDescription", this.description);
		values.put("Lat", this.latitude);
		values.put("Long", this.longitude);
		values.put("MapPinCommonLocation", this.location);
		// Booleans put into ContentValues are stored by SQLite as 1 or 0, which the IsFavorited=1
		// and IsDirty=1 filters below depend on.
		values.put("IsRemoved", this.removed);
		values.put(KEY_POI_FAVORITED, this.favorited);
		values.put("BigImageUrl", this.bigImageUrl);
		values.put("ListViewImageUrl", this.listViewImageUrl);
		values.put("MasterImageUrl", this.masterImageUrl);
		values.put("OriginalImageUrl", this.originalImageUrl);
		values.put("SmallImageUrl", this.smallImageUrl);
		values.put("TwitterHandle", this.twitterHandle);
		values.put("MapPinTypeDisplayName", this.typeDisplayName);
		values.put("ReviewCount", this.reviewCount);
		values.put("AverageRating", this.averageRating);
		values.put(KEY_WEBSITE, this.website);
		values.put("BoothCode", this.boothCode);
		values.put(KEY_FACEBOOK_URL, this.facebook);
		values.put(KEY_INSTAGRAM_URL, this.instagram);
		values.put(KEY_LIKED_TIME, this.likedTime);
		values.put(KEY_IS_DIRTY, this.dirty);
		values.put(KEY_SORT_ORDER, this.sortOrder);
		return values;
	}

    public long getId() {
        return mapPinId;
    }

    public long getMapPinTypeId() {
        return mapPinTypeId;
    }

	@Override
	public ModelType getModelType() {
		return ModelType.POI;
	}

	@Override
	public String getName() {

		if (this.name != null)
			return name;
		else
			return "name not found";
	}

	public String getSortName() {
		return getName();
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public boolean isTried() {
		return this.tried;
	}

	/**
	 * True when the vendor field is set (as on a map pin copy) or the type display name is
	 * "Vendors", case-insensitive.
	 */
	public boolean isVendor() {
		return vendor || "Vendors".equalsIgnoreCase(typeDisplayName);
	}

	public boolean isFavorited() {
		return favorited;
	}

	public String getLocation() {
		if (this.location != null)
			return location;
		else
			return "";
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * A new LatLng is built on each call from the stored coordinates.
	 */
	public LatLng getLatLng() {
		return new LatLng(this.getLatitude(), this.getLongitude());
	}

	public String getFacebook(){
		if(this.facebook != null)
			return facebook;
		return "";
	}

	public boolean hasFacebook() {
		// True only for a non-null, non-empty value; the matching getter returns that value,
		// otherwise "". The Instagram and Twitter checks work the same way.
		return this.facebook != null && this.facebook.length() > 0;
	}

	public String getInstagram(){
		if(this.instagram != null)
			return instagram;
		return "";
	}

	public boolean hasInstagram() {
		return this.instagram != null && this.instagram.length() > 0;
	}

	/**
	 * Builds a reduced copy holding only name, location, coordinates and id, with vendor forced to
	 * true. isVendor is therefore true for the copy whatever its type name. URLs, ratings and
	 * favorite state stay at their defaults.
	 */
	public POI getMapPinModelEquivalent(){
		POI newPOI = new POI();
		newPOI.setName(this.name);
		newPOI.setLocation(this.location);
		newPOI.setLongitude(this.longitude);
		newPOI.setLatitude(this.latitude);
		newPOI.setId(this.mapPinId);
		newPOI.setIsVendor(true);

		return newPOI;

	}

	public double getAverageRating() {
		return averageRating;
	}

	public void setSortOrder(int order){
		this.sortOrder = order;
	}
	
	public int getSortOrder(){
		return this.sortOrder;
	}

	public boolean hasTwitter() {
		return this.twitterHandle != null && this.twitterHandle.length() > 0;
	}
	
	public String getTwitter() {
		if (this.twitterHandle != null) {
			return twitterHandle;
		}
		
		return "";
	}

	public String getDescription() {
		return description;
	}

	public String getOriginalImageUrl() {
		if (this.originalImageUrl != null) return this.originalImageUrl;
		return "";
	}

	public String getMasterImageUrl() {
		if (this.masterImageUrl != null) return this.masterImageUrl;
		return "";
	}

	public String getListViewImageUrl() {
		if (this.listViewImageUrl != null) return this.listViewImageUrl;
		return "";
	}

	public String getSmallImageUrl() {
		if (this.smallImageUrl != null) return this.smallImageUrl;
		return "";
	}

	public String getBigImageUrl() {
		if (this.bigImageUrl != null) return this.bigImageUrl;
		return "";
	}

	public String getTypeDisplayName() {
		return typeDisplayName;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public ArrayList<SubTypes> getSubTypeList(){
		return subTypeList;
	}

	/**
	 * Joins subtype names with ", " and no trailing separator. Names "Food", "Beer", "Music" give
	 * "Food, Beer, Music"; an empty list gives "". subTypeList must be non-null.
	 */
	public String getSubTypeListString(){
		String subTypeListString = "";

		for (int i = 0; i < subTypeList.size(); i++) {
			subTypeListString += subTypeList.get(i).getName();
			if (i != subTypeList.size() - 1)
				subTypeListString += ", ";
		}

		return subTypeListString;
	}

	public void setSubTypeList(ArrayList<SubTypes> subTypes){
		subTypeList = subTypes;
	}

	public boolean hasWebsite() {
		return this.website != null && this.website.length() > 0;
	}

	public String getWebsite(){
		return this.website;
	}
	
	public String getBoothCode(){
		return this.boothCode;
	}

	/**
	 * Counts MenuItems rows for this pin whose IsUserMenu or IsUserTried is 1; any such row makes
	 * the result true. The result is also cached in tried. The cursor is closed in finally even if
	 * getCount throws.
	 */
	public boolean isVendorTried() {
		Database dbConn = DatabaseFactory.getAppDatabase();

		String[] columns = {"VendorId", "IsUserMenu", "IsUserTried"};
		String whereClause = "VendorId=? AND (IsUserMenu=1 OR isUserTried=1)";
		String[] whereArgs = {Long.toString(this.mapPinId)};

		Cursor c = dbConn.query("MenuItems", columns, whereClause, whereArgs, null, null, null);

		try {
			tried = c.getCount() != 0;
			return tried;
		} finally {
			c.close();
		}
	}

	/**
	 * Resets the flag both in memory and in this pin's row, so the row drops out of
	 * getAllDirtyMapPinItemIds.
	 */
	public void clearDirty() {
		this.dirty = false;

		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, 0);

		DatabaseFactory.getAppDatabase().update(KEY_TABLE_NAME, values, KEY_POI_ID + "=" + this.mapPinId);
	}

	public void setName(String name){
		this.name = name;
	}

	public void setLocation(String commonLocation){
		this.location = commonLocation;
	}

	public void setLongitude(double longitude){
		this.longitude = longitude;
	}

	public void setLatitude(double latitude){
		this.latitude = latitude;
	}

	public void setId(long id){
		this.mapPinId = id;
	}

	public void setIsVendor(boolean isVendor){
		this.vendor = isVendor;
	}

	/**
	 * Updates memory and this pin's row together: favorited, a new likedTime and IsDirty=1.
	 * likedTime is in whole seconds, so 1,234,567 ms becomes 1234.
	 */
	public void setIsFavorited(boolean isFavorited) {
		this.dirty = true;
		this.favorited = isFavorited;
		this.likedTime = System.currentTimeMillis() / 1000;

		ContentValues values = new ContentValues();
		values.put(KEY_POI_ID, this.mapPinId);
		values.put(KEY_POI_FAVORITED, this.favorited);
		values.put(KEY_LIKED_TIME, this.likedTime);
		values.put(KEY_IS_DIRTY, 1);

		DatabaseFactory.getAppDatabase().update(KEY_TABLE_NAME, values, KEY_POI_ID + "=" + this.mapPinId);
	}

	public long getLikedTime() {
		return this.likedTime;
	}

	@Override
	public String getDiscoverTitle() {
		return getName();
	}

	@Override
	public String getDiscoverImageUrl() {
		return getBigImageUrl();
	}

	//*************************** Loader Functions *************************//
	
	public static final POILoader LOADER = new POILoader();

	/**
	 * Maps the POI table to and from POI objects and runs the Discover list queries. Its
	 * constructor is private, so LOADER is the only instance.
	 */
	public static class POILoader extends ModelLoader {

		/**
		 * Registers, for each key, a parser helper built with a JSON field name. Some keys and
		 * field names differ, as "NumberOfReviews" with "ReviewCount".
		 */
		private POILoader() {
			putParserHelper(KEY_POI_ID, new JsonLongParser("MapPinId"));
			putParserHelper(KEY_ID, new JsonLongParser("MapPinTypeId"));
			putParserHelper("MapPinName", new JsonStringParser("MapPinName"));
			putParserHelper("MapPinDescription", new JsonStringParser("MapPinDescription"));
			putParserHelper("Lat", new JsonDoubleParser("Lat"));
			putParserHelper("Long", new JsonDoubleParser("Long"));
			putParserHelper("MapPinCommonLocation", new JsonStringParser("MapPinCommonLocation"));
			putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
			putParserHelper("BigImageUrl", new JsonStringParser("BigImageUrl"));
			putParserHelper("ListViewImageUrl", new JsonStringParser("ListViewImageUrl"));
			putParserHelper("TwitterHandle", new JsonStringParser("TwitterHandle"));
			putParserHelper("MapPinTypeDisplayName", new JsonStringParser("MapPinTypeDisplayName"));
			putParserHelper("NumberOfReviews", new JsonStringParser("ReviewCount"));
			putParserHelper("AverageRating", new JsonStringParser("AverageRating"));
			putParserHelper(KEY_WEBSITE, new JsonStringParser(KEY_WEBSITE));
			putParserHelper("BoothCode", new JsonStringParser("BoothCode"));
			putParserHelper("Facebook", new JsonStringParser("Facebook"));
			putParserHelper("Instagram", new JsonStringParser("Instagram"));
			putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return KEY_POI_ID;
		}

		@Override
		public String getSqlCreateString() {
			// MapPinId is the INTEGER PRIMARY KEY. IF NOT EXISTS leaves an already-created table
			// untouched, so columns added here do not reach a table that already exists.
			return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME +
					"(" +
					KEY_POI_ID 				+ " INTEGER PRIMARY KEY," +
					KEY_ID 					+ " INTEGER,"+
					"MapPinName"			+ " TEXT,"+
					"MapPinDescription" 	+ " TEXT,"+
					"Lat"					+ " REAL,"+
					"Long"					+ " REAL,"+
					"MapPinCommonLocation" 	+ " TEXT,"+
					"IsRemoved"				+ " INTEGER,"+
					KEY_POI_FAVORITED 		+ " BOOLEAN,"+
					"BigImageUrl" 			+ " TEXT,"+
					"ListViewImageUrl" 		+ " TEXT,"+
					"MasterImageUrl" 		+ " TEXT,"+
					"OriginalImageUrl" 		+ " TEXT,"+
					"SmallImageUrl" 		+ " TEXT,"+
					"TwitterHandle" 		+ " TEXT,"+
					"MapPinTypeDisplayName" + " TEXT,"+
					"ReviewCount"			+ " INTEGER,"+
					"AverageRating" 		+ " DOUBLE," +
					KEY_WEBSITE + " TEXT, " +
					"BoothCode" 			+ " TEXT," +
					KEY_FACEBOOK_URL		+ " TEXT," +
					KEY_INSTAGRAM_URL + " TEXT," +
					KEY_LIKED_TIME 			+ " TEXT," +
					KEY_IS_DIRTY 			+ " BOOLEAN," +
					KEY_SORT_ORDER 			+ " INTEGER)";
		}

		@Override
		public ModelType getModelType() {
			return POI.ModelType.POI;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// Reports seven subpackage names.
			return Arrays.asList("POI","EatDrink", "Vendors", "Attractions", "Essentials", "VIP", "Assistance");
		}

		@Override
		public Model loadModel(Cursor c) {
				// Fields are read by column name. Price range and subtype list then come from two
				// further lookups by this pin's id, so each loaded row costs extra queries. tried
				// and vendor keep their defaults.
				POI p = new POI();

				p.mapPinId = readLong(c, KEY_POI_ID);
				p.mapPinTypeId = readLong(c, KEY_ID);
				p.name = readString(c,"MapPinName");
				p.description = readString(c, "MapPinDescription");

				p.latitude = readDouble(c, "Lat");
				p.longitude = readDouble(c, "Long");
				p.location = readString(c,"MapPinCommonLocation");
				p.removed = readBoolean(c, "IsRemoved");

				p.dirty = readBoolean( c, KEY_IS_DIRTY);
				p.favorited = readBoolean( c, KEY_POI_FAVORITED);

				p.bigImageUrl = readString(c, "BigImageUrl");
				p.listViewImageUrl = readString(c, "ListViewImageUrl");
				p.masterImageUrl = readString(c, "MasterImageUrl");
				p.originalImageUrl = readString(c, "OriginalImageUrl");
				p.smallImageUrl = readString(c, "SmallImageUrl");

				p.twitterHandle = readString(c, "TwitterHandle");

				p.typeDisplayName = readString(c,"MapPinTypeDisplayName");
				p.averageRating = readDouble(c,"AverageRating");
				p.reviewCount = readInt(c,"ReviewCount");
				p.website = readString(c, KEY_WEBSITE);
				p.boothCode = readString(c,"BoothCode");
				p.facebook = readString(c, KEY_FACEBOOK_URL);
				p.instagram = readString(c, KEY_INSTAGRAM_URL);

				p.likedTime = readLong(c, KEY_LIKED_TIME );

				// Builds the price range text from the two values MapPinItems.LOADER loads for
				// this pin's id.
				p.priceRange = MapPinItems.getPriceRange(
						MapPinItems.LOADER.loadPriceFrom(p.getId()),
						MapPinItems.LOADER.loadPriceTo(p.getId()), true
				);

				// The cast requires the returned list to be an ArrayList.
				p.subTypeList = (ArrayList<SubTypes>) SubTypes.LOADER.getSubTypesFromPOIId(
						DatabaseFactory.getAppDatabase(), p.getId()
				);

				return p;
		}

		/**
		 * Asks ModelQueries for ids using poiCount, then resolves each one through ModelCore. With
		 * displayFullList, only POIs with a non-null bigImageUrl are kept; without it, all are. A
		 * failed request or cast is swallowed and that id is skipped, so the result can be shorter
		 * than the id list.
		 */
		public List<POI> loadDiscoverPOICategories(String category, boolean displayFullList, int poiCount) {
			List<POI> listToReturn = new ArrayList<>();
			List<Long> modelIds = ModelQueries.getAllPOIIdsByCategory(DatabaseFactory.getAppDatabase(), poiCount);
			for (int i = 0; i < modelIds.size(); i++) {

				try {
					POI poi = (POI) ModelCore.getCore().requestModel(getModelType(), modelIds.get(i));
					// Example: ids 1, 2, 3 where only 2 has a big image give [2] with
					// displayFullList and [1, 2, 3] without.
					if ((displayFullList && poi.bigImageUrl != null) || !displayFullList) {
						listToReturn.add(poi);
					}
				} catch (Exception e) {
				}
			}

			return listToReturn;
		}

		public List<POI> loadDiscoverHighestRatedVendors(String category, boolean displayFullList) {
			String selection = null;
			// Ties on rating fall to the larger review count, then to the name. Ratings 4.5 with
			// 30 reviews, 4.5 with 12, and 4.0 come out in that order.
			String order = "AverageRating DESC, ReviewCount DESC, MapPinName ASC";

			if(displayFullList){
				// With displayFullList, only rows that have a big image URL are selected;
				// otherwise all rows are.
				selection = "BigImageUrl NOT NULL";
			}

			List<POI> listToReturn = new ArrayList<>();
			// category is passed through as the query's row limit
			Cursor c = DatabaseFactory.getAppDatabase().query(getTableName(), new String[]{KEY_POI_ID}, selection, null, null, null, order, category);

			// A null cursor yields an empty list instead of an exception.
			if(c == null) {
				return listToReturn;
			}

			// Iterate through the cursor, adding the POIs to the return List
			try {
				final int idColumn = c.getColumnIndex(KEY_POI_ID);
				// Each id is resolved through ModelCore. Failures are skipped, and the rest keep
				// the query's order.
				while (c.moveToNext()) {
					try {
						POI poi = (POI) ModelCore.getCore().requestModel(getModelType(), c.getLong(idColumn));
						listToReturn.add(poi);
					} catch(Exception e) {
					}
				}
			} finally {
				c.close();
			}

			return listToReturn;
		}

		/**
		 * Walks the featured subtype ids from the active preferences in order and appends each
		 * subtype's POIs, so a POI in two featured subtypes is added twice. With displayFullList,
		 * only POIs with a non-empty big image URL are kept; getBigImageUrl turns null into "", so
		 * null URLs are dropped too. Null ids from preferences give an empty list.
		 */
		public List<POI> loadDiscoverFeaturedVendors(String category, boolean displayFullList) {
			Database db = DatabaseFactory.getAppDatabase();
			int[] subtypeIds = PreferencesFactory.getActiveAppPreferences().getFeaturedPOIIds();
			List<POI> poisSingleSubtypeList;
			List<POI> listToReturn = new ArrayList<>();

			if(subtypeIds != null) {
				for (int i = 0; i < subtypeIds.length; i++) {
					if (displayFullList) {
						poisSingleSubtypeList = loadPOIsFromSubtypeId(db, subtypeIds[i]);
						for (POI poi : poisSingleSubtypeList) {
							if (!poi.getBigImageUrl().isEmpty()) {
								listToReturn.add(poi);
							}
						}
					} else {
						listToReturn.addAll(loadPOIsFromSubtypeId(db, subtypeIds[i]));
					}

				}
			}

			// Sorting is optional; without it, the list keeps subtype order, then each subtype's
			// query order.
			boolean shouldSortAlphabetically = PreferencesFactory.getActiveAppPreferences().shouldSortFeaturedPoisAlphabetically();

			return shouldSortAlphabetically ? sortPoisAlphabetically(listToReturn) : listToReturn;
		}

		/**
		 * Sorts the given list in place and returns that same list. compareTo is case-sensitive,
		 * so "Zebra" sorts before "apple". Pins without a name sort under "name not found".
		 */
		public List<POI> sortPoisAlphabetically(List<POI> listToSort){
			Collections.sort(listToSort, new Comparator() {
				@Override
				public int compare(final Object o1, final Object o2) {
					POI poi1 = (POI) o1;
					POI poi2 = (POI) o2;

					return poi1.getName().compareTo(poi2.getName());
				}
			});

			return listToSort;
		}

		/**
		 * The subtype id is bound as a query argument. Each matching pin id is then resolved
		 * through ModelCore; ids that fail are printed and skipped.
		 */
		public List<POI> loadPOIsFromSubtypeId(Database db, long subtypeId) {
			String query = "SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?";
			String[] queryArgs = {String.valueOf(subtypeId)};
			Cursor c = db.rawQuery(query, queryArgs);
			List<Long> poiIds = ModelQueries.convertCursorToIds(c);

			List<POI> listToReturn = new ArrayList<>();

			for (final Long id : poiIds) {
				try {
					listToReturn.add((POI)ModelCore.getCore().requestModel(POI.ModelType.POI, id));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return listToReturn;
		}

		public List<Long> loadAllSubtypeIds(Database db) {
			Cursor subtypes = db.rawQuery("SELECT * FROM MapPinSubType");
			return ModelQueries.convertCursorToIds(subtypes);
		}
	}

	/**
	 * Resolves each name in the poi_excluded_categories array resource to its id, in array order.
	 * A name whose lookup throws or returns null (longValue on null throws) is printed and
	 * skipped, so the result can be shorter than the array.
	 */
	public static List<Long> getAllExcludedPOICategoryIds(Context context) {
		String[] excludedPOICategories = context.getResources().getStringArray(R.array.poi_excluded_categories);
		List<Long> excludedPOICategoryIds = new ArrayList<>();
		for(int i = 0; i < excludedPOICategories.length; i++) {
			try {
				Long id = ModelQueries.getPOICategoryIdFromCategoryName(DatabaseFactory.getAppDatabase(), excludedPOICategories[i]);
				excludedPOICategoryIds.add(id.longValue());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return excludedPOICategoryIds;
	}

	//*************************** Parcelable Functions *********************************//

	public POI(Parcel in){
		this.mapPinId = in.readLong();
		this.mapPinTypeId = in.readLong();
		this.name = in.readString();
		this.description = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.location = in.readString();
		// Booleans travel as ints, 1 for true and anything else for false.
		this.removed = in.readInt() == 1;
		this.bigImageUrl = in.readString();
		this.listViewImageUrl = in.readString();
		this.masterImageUrl = in.readString();
		this.originalImageUrl = in.readString();
		this.smallImageUrl = in.readString();
		this.twitterHandle = in.readString();
		this.typeDisplayName = in.readString();
		this.website = in.readString();
		this.dirty = in.readInt() == 1;
		this.tried = in.readInt() == 1;
		this.vendor = in.readInt() == 1;
		this.favorited = in.readInt() == 1;
		this.likedTime = in.readLong();
		this.averageRating = in.readDouble();
		this.reviewCount = in.readInt();
		this.priceRange = in.readString();
		this.boothCode = in.readString();
		this.facebook = in.readString();
		this.instagram = in.readString();
		this.sortOrder = in.readInt();
	}


	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.mapPinId);
		out.writeLong(this.mapPinTypeId);
		out.writeString(this.name);
		out.writeString(this.description);
		out.writeDouble(this.latitude);
		out.writeDouble(this.longitude);
		out.writeString(this.location);
		out.writeInt(this.removed ? 1 : 0);
		out.writeString(this.bigImageUrl);
		out.writeString(this.listViewImageUrl);
		out.writeString(this.masterImageUrl);
		out.writeString(this.originalImageUrl);
		out.writeString(this.smallImageUrl);
		out.writeString(this.twitterHandle);
		out.writeString(this.typeDisplayName);
		out.writeString(this.website);
		out.writeInt(this.dirty ? 1 : 0);
		out.writeInt(this.tried ? 1 : 0);
		out.writeInt(this.vendor ? 1 : 0);
		out.writeInt(this.favorited ? 1 : 0);
		out.writeLong(this.likedTime);
		out.writeDouble(this.averageRating);
		out.writeInt(this.reviewCount);
		out.writeString(this.priceRange);
		out.writeString(this.boothCode);
		out.writeString(this.facebook);
		out.writeString(this.instagram);
		out.writeInt(this.sortOrder);
	}

	/**
	 * Required by Parcelable; Android uses it to rebuild POIs, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
		public POI createFromParcel(Parcel in) {
			return new POI(in);
	    }

		public POI[] newArray(int size) {
			return new POI[size];
	    }
	};

	//**************************** Model Specific ***************************************//

	private static final String poiTableName = "POI";

	/**
	 * Shallow copy: strings and subTypeList are shared, so a change to the list through one object
	 * shows in the other.
	 */
	public POI duplicate() {
		POI duplicate = new POI();
		duplicate.mapPinId = this.mapPinId;
		duplicate.mapPinTypeId = this.mapPinTypeId;
		duplicate.name = this.name;
		duplicate.description = this.description;
		duplicate.latitude = this.latitude;
		duplicate.longitude = this.longitude;
		duplicate.location = this.location;
		duplicate.removed = this.removed;
		duplicate.bigImageUrl = this.bigImageUrl;
		duplicate.listViewImageUrl = this.listViewImageUrl;
		duplicate.masterImageUrl = this.masterImageUrl;
		duplicate.originalImageUrl = this.originalImageUrl;
		duplicate.smallImageUrl = this.smallImageUrl;
		duplicate.twitterHandle = this.twitterHandle;
		duplicate.typeDisplayName = this.typeDisplayName;
		duplicate.dirty = this.dirty;
		duplicate.tried = this.tried;
		duplicate.vendor = this.vendor;
		duplicate.favorited = this.favorited;
		duplicate.averageRating = this.averageRating;
		duplicate.reviewCount = this.reviewCount;
		duplicate.priceRange = this.priceRange;
		duplicate.subTypeList = this.subTypeList;
		duplicate.website = this.website;
		duplicate.boothCode = this.boothCode;
		duplicate.facebook = this.facebook;
		duplicate.instagram = this.instagram;
		duplicate.likedTime = this.likedTime;
	    return duplicate;
	}

	/**
	 * Selects the type ids marked IsReviewable=1 and returns the pin ids that
	 * ModelQueries.getAllPins gives for those types.
	 */
	public static List<Long> getAllReviewablePOIIds(Database dbConn) {
		Cursor c = dbConn.rawQuery("SELECT MapPinTypeId FROM MapPinTypes WHERE IsReviewable=1");
		List<Long> type_ids = ModelQueries.convertCursorToIds(c);
		
		for (int i = 0; i < type_ids.size(); i++) {
			new StringBuilder("type_id ").append(i).append(": ").append(type_ids.get(i));
		}
		
		return ModelQueries.getAllPins(dbConn, type_ids);
	}

	/**
	 * Ids of pins whose IsFavorited column is 1, as written by setIsFavorited.
	 */
	public static List<Long> getAllMapPinItemIdsFavorited(Database dbConn) {
		return ModelQueries.convertCursorToIds(
				dbConn.rawQuery("SELECT MapPinId FROM POI WHERE IsFavorited=1")
		);
	}

	/**
	 * Ids of pins whose favorite change has not yet been cleared by clearDirty.
	 */
	public static List<Long> getAllDirtyMapPinItemIds(Database dbConn) {
		return ModelQueries.convertCursorToIds(
				dbConn.rawQuery("SELECT MapPinId FROM POI WHERE IsDirty=1")
		);
	}

	//Save reviews locally with their corresponding MenuItemIds and update the menu items' rating totals
	public void persistReviews(double latitude, JSONArray reviewsArray) {
		// Runs once per index from 0 to reviewCount - 1. A JSONException for an index skips just
		// that review, and the loop goes on.
		for (int i = 0; i < reviewCount; i++) {
			try {
				JSONObject review = reviewsArray.getJSONObject(i);
				
				long id = mapPinId;
				// Missing fields fall back through optLong and optString to 0 and "". Each review
				// is stored against this pin's id with IsDirty false.
				ContentValues values = new ContentValues();
				values.put("VendorId"		, id);
				values.put("MenuItemId"		, review.optLong("MenuItemId"));
				values.put("ReviewDateTime"	, review.optLong("ReviewDateTime"));
				values.put("Rating"			, review.optLong("Rating"));
				values.put("Title"			, review.optString("Title"));
				values.put("ReviewText"		, review.optString("ReviewText"));
				values.put("IsDirty"		, false);

				Database dbConn = DatabaseFactory.getAppDatabase();
				Cursor reviewCursor = dbConn.rawQuery("SELECT ReviewId FROM VendorReviews WHERE " + "VendorId=?", new String[]{String.valueOf(id)});
				if (reviewCursor != null) {
					reviewCursor.close();
				}
					
				dbConn.insert("VendorReviews", values);
				
				// Counts start at zero, so a menu item with no row gets count 1 and a total equal
				// to the rating after the update.
				long ratingCount = 0;
				long ratingSum = 0;
				
				Cursor c = null;
				try {
					c = dbConn.query("MenuItems", new String[] {"ReviewCount", "RatingTotal"}, "MenuItemId=?", new String[] {review.optString("MenuItemId")}, null, null, null);
										
					c.moveToFirst();
					if (!c.isAfterLast()) {
						ratingCount = c.getLong(c.getColumnIndex("ReviewCount"));
						ratingSum = c.getLong(c.getColumnIndex("RatingTotal"));
					} 
					
				} finally {
					c.close();
				}
				
				// values is cleared and reused, so only the two totals go into the MenuItems
				// update.
				values.clear();
				// Example: a row with ReviewCount 3 and RatingTotal 12, plus a review rated 5, is
				// updated to 4 and 17.
				values.put("ReviewCount", ratingCount + 1);
				values.put("RatingTotal", ratingSum + review.optLong("Rating"));
				
				dbConn = DatabaseFactory.getAppDatabase();
				dbConn.update("MenuItems", values, "MenuItemId=?", new String[] {review.optString("MenuItemId")});
								
			} catch (JSONException e) {
			}
		}
	}

	public MapPinAddress getMapPinAddress() {
		return mapPinAddress;
	}

	public void setMapPinAddress(MapPinAddress address) {
		this.mapPinAddress = address;
	}

	/**
	 * ProfileModel fields this type has no data for return null, or "" in getBio and getFood.
	 */
	@Override
	public String getAbout() {
		return null;
	}

	@Override
	public String getAddress() {
		return null;
	}

	public String getBio() {
		return "";
	}

	public String getFood() {
		return "";
	}

	@Override
	public String getModelName() {
		return "POI";
	}

	@Override
	public String getSoundcloud() {
		return null;
	}

	@Override
	public String getSpotify() {
		return null;
	}

	@Override
	public String getType() {
		// Lower-case type tag, unlike getModelName, which returns "POI".
		return "poi";
	}

	@Override
	public String getVideo() {
		return null;
	}
}
