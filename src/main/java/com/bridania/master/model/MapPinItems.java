/*
 * Models one item listed under a map pin, with its images, ratings, prices, subtypes and the
 * user's menu, tried and dirty flags. MapPinItemsLoader defines the MapPinItem table, registers
 * JSON parsers for most columns and builds items from cursor rows, loading each item's subtypes
 * with a second query. The toggle methods and clearDirty change the in-memory flags and then write
 * them straight to the row matching this item's MapPinItemId. The loader also computes the lowest
 * and highest prices across all items of one map pin, and getPriceRange formats a pair of prices
 * according to the dollar-sign preference.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapPinItems extends Model {

	private static final String LOG_TAG = MapPinItems.class.getSimpleName();

	public static final String KEY_PRICE_FROM = "PriceFrom";
    public static final String KEY_PRICE_TO = "PriceTo";
	public static final MapPinItemsLoader LOADER = new MapPinItemsLoader();

	private long id;
	private long likes;
	private long mapPinId;
	private String bigImageUrl;
	private String itemDescription;
	private String listViewImageUrl;
	private String masterImageUrl;
	private String title;
	private String originalImageUrl;
	private double menuItemPrice;
	private String itemSmallImageUrl;
	private long sort;
	private long tries;
	private double averageRating;
	private long numberOfReviews;
	private boolean userMenu;
	private boolean userTried;
	private boolean dirty;
	private long triedTime;
	private double priceFrom;
	private double priceTo;
	public SubTypes subType;

	/**
	 * Filled by loadModel through SubTypes.LOADER; getSubTypeListString iterates over it.
	 */
	private List<SubTypes> subTypes;

	private MapPinItems() {}

	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_ITEM;
	}

	@Override
	public long getId() {
		return id;
	}

	public long getLikes() {
		return likes;
	}

	public long getMapPinId() {
		return mapPinId;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public String getItemDescription() {
		if(itemDescription != null)
		{
			return itemDescription;
		}
		else{
			return null;
		}
	}

	public String getListViewImageUrl() {
		return listViewImageUrl;
	}

	public String getMasterImageUrl() {
		return masterImageUrl;
	}

	public String getTitle() {
		if(title != null)
		{
			return title;
		}
		else{
			return null;
		}
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public String getItemSmallImageUrl() {
		return itemSmallImageUrl;
	}

	public long getSort() {
		return sort;
	}

	public long getTries() {
		return tries;
	}

	public double getAverageRating() {
		return averageRating;
	}

	public long getNumberOfReviews() {
		return numberOfReviews;
	}

	public double getPriceFrom() {
		return priceFrom;
	}

	public double getPriceTo() {
		return priceTo;
	}

	public double getTopPrice() {
		// Larger of the two prices, so an item with PriceFrom 5 and PriceTo 3 returns 5.
		return (priceTo > priceFrom) ? priceTo : priceFrom;
	}

	public double getLowPrice() {
		return priceFrom;
	}

	/**
	 * Returns formatted price range for an MapPinItems.
	 *
	 * If the current MapPinItems does not have a range, it simply returns
	 * the price from.
	 *
	 * If either the price from or price to are undefined valued (ie. -1),
	 * it returns null.
	 *
	 * @return formatted price range, or null
	 */
	public String getPriceRange() {
		return getPriceRange(priceFrom, priceTo, false);
	}

	/**
	 * Formats the price range with two decimal places.
	 *
	 * @return Formatted string of price range
	 */
	public static String getPriceRange(double priceFrom, double priceTo, boolean omitDollarSign) {
		// -1 in either price counts as undefined and yields null, e.g. (-1, 10) returns null.
		if (priceFrom != -1 && priceTo != -1) {
			// A real range, e.g. (5, 10), gives "$5.00 - $10.00" or "5.00 - 10.00" depending on
			// the dollar-sign preference; omitDollarSign is not consulted in this branch.
			if (priceTo > priceFrom) {
				// String.format with no locale argument uses the default locale, so the decimal
				// separator follows the device settings.
				return PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign()
						? "$" + String.format("%.2f", priceFrom) + " - $" + String.format("%.2f", priceTo)
						: String.format("%.2f", priceFrom) + " - " + String.format("%.2f", priceTo);
			} else if (priceFrom > 0 && !omitDollarSign) {
				// Reached for a single price when priceTo is not above priceFrom: (5, 5, false)
				// gives "$5.00" or "5.00", while a zero price, or omitDollarSign set to true,
				// falls through to null.
				return PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign()
						? "$" + String.format("%.2f", priceFrom) : String.format("%.2f", priceFrom);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public String getSubTypeListString()
	{
		// Joins subtype names with ", " and no trailing separator: names A, B, C give "A, B, C",
		// and an empty list gives an empty string.
		String list = "";

		for (int i = 0; i < subTypes.size(); i++)
		{
			String subType = subTypes.get(i).getName();

			list += subType;
			if(i != subTypes.size() - 1)
			{
				list += ", ";
			}
		}
		return list;
	}

	public boolean getUserMenu() {
		return userMenu;
	}

	public boolean getUserTried() {
		return userTried;
	}

	public boolean getDirty() {
		return dirty;
	}

	public boolean shouldShowImage()
	{
		// Looks at every item sharing this item's map pin and returns true as soon as one has a
		// non-empty list-view image URL, so all items of one pin give the same answer.
		boolean shouldShowImage = false;

		try {
			Database db = DatabaseFactory.getAppDatabase();
			List<Long> menuItemIds = ModelQueries.getAllMapPinItemIdsByPOIId(db, mapPinId);

			for(int i=0; i < menuItemIds.size(); i++) {
				// Each sibling item is fetched through ModelCore, one request per id.
				MapPinItems currentItem = (MapPinItems) ModelCore.getCore().requestModel(ModelType.MAP_PIN_ITEM, menuItemIds.get(i));
				if(!TextUtils.isEmpty(currentItem.getListViewImageUrl()))
				{
					shouldShowImage = true;
					break;
				}
			}
		} catch (Exception e) {
			// Any failure during the scan is printed and swallowed, and the method then returns
			// false.
			e.printStackTrace();
		}
		return shouldShowImage;
	}

	public long getTriedTime() {
		return triedTime;
	}

	public double getMenuItemPrice() {
		return menuItemPrice;
	}

	public void clearDirty() {
		// Both the in-memory flag and the stored row are updated; the row is matched by a
		// MapPinItemId clause built from this item's id.
		dirty = false;

		ContentValues values = new ContentValues();
		values.put("IsDirty", 0);

		Database db = DatabaseFactory.getAppDatabase();
		db.update("MapPinItem", values, "MapPinItemId=" + id);
	}

	public void toggleAddMenu() {

		userMenu = !(userMenu);
		// Changing menu membership always clears the tried flag: starting from menu true and tried
		// true, the result is menu false and tried false. IsDirty is written back unchanged.
		if (userTried) {
			userTried = !userTried;
		}

		ContentValues values = new ContentValues();
		values.put("IsUserMenu", (userMenu ? 1 : 0));
		values.put("IsDirty", (dirty ? 1 : 0));
		values.put("IsUserTried", (userTried ? 1 : 0));

		Database db = DatabaseFactory.getAppDatabase();
		db.update("MapPinItem", values, "MapPinItemId=" + id);
	}

	public void toggleUserTried() {
		// All three flags flip together, so marking an item tried takes it off the menu and sets
		// dirty: starting from tried false, menu true and dirty false, the result is tried true,
		// menu false and dirty true.
		userTried = !(userTried);
		userMenu = !(userMenu);
		dirty = !(dirty);

		// Stored as whole seconds since the epoch; integer division drops the milliseconds, e.g.
		// 12,345 ms becomes 12.
		triedTime = System.currentTimeMillis() / 1000L;

		ContentValues values = new ContentValues();
		values.put("IsUserMenu", userMenu ? 1 : 0);
		values.put("IsUserTried", userTried ? 1 : 0);
		values.put("IsDirty", dirty ? 1 : 0);
		values.put("TriedTime", triedTime);

		Database db = DatabaseFactory.getAppDatabase();
		// All four columns are written in one update so the row matches the in-memory state.
		db.update("MapPinItem", values, "MapPinItemId=" + id);
	}

	public static class MapPinItemsLoader extends ModelLoader {

		private MapPinItemsLoader() {
			// IsUserMenu, IsUserTried, IsDirty and TriedTime get no parser here; they are written
			// by the toggle methods and clearDirty.
			putParserHelper("MapPinItemId", new JsonLongParser("MapPinItemId"));
			putParserHelper("Likes", new JsonLongParser("Likes"));
			putParserHelper("MapPinId", new JsonLongParser("MapPinId"));
			putParserHelper("MapPinItemBigImageUrl", new JsonStringParser("MapPinItemBigImageUrl"));
			putParserHelper("MapPinItemDescription", new JsonStringParser("MapPinItemDescription"));
			putParserHelper("MapPinItemListViewImageUrl", new JsonStringParser("MapPinItemListViewImageUrl"));
			putParserHelper("MapPinItemMasterImageUrl", new JsonStringParser("MapPinMasterImageUrl"));
			putParserHelper("MapPinItemName", new JsonStringParser("MapPinItemName"));
			putParserHelper("MapPinItemOriginalImageUrl", new JsonStringParser("MapPinOriginalImageUrl"));
			putParserHelper("MapPinItemPrice", new JsonDoubleParser("MapPinItemPrice"));
			putParserHelper("MapPinItemSmallImageUrl", new JsonStringParser("MapPinItemSmallImageUrl"));
			putParserHelper("MapPinItemSort", new JsonLongParser("MapPinItemSort"));
			putParserHelper("Tries", new JsonLongParser("Tries"));
			putParserHelper("MapPinItemAverageRating", new JsonDoubleParser("MapPinItemAverageRating"));
			putParserHelper("NumberOfReviews", new JsonLongParser("NumberOfReviews"));
			putParserHelper(KEY_PRICE_FROM, new JsonDoubleParser(KEY_PRICE_FROM));
			putParserHelper(KEY_PRICE_TO, new JsonDoubleParser(KEY_PRICE_TO));
		}

		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_ITEM;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			return Arrays.asList("MapPinItems");
		}

		@Override
		public Model loadModel(Cursor cursor) {
			MapPinItems item = new MapPinItems();
			item.id = readLong(cursor, "MapPinItemId");
			item.likes = readLong(cursor, "Likes");
			item.mapPinId = readLong(cursor, "MapPinId");
			item.bigImageUrl = readString(cursor, "MapPinItemBigImageUrl");
			item.itemDescription = readString(cursor, "MapPinItemDescription");
			item.listViewImageUrl = readString(cursor, "MapPinItemListViewImageUrl");
			item.masterImageUrl = readString(cursor, "MapPinItemMasterImageUrl");
			item.title = readString(cursor, "MapPinItemName");
			item.originalImageUrl = readString(cursor, "MapPinItemOriginalImageUrl");
			// menuItemPrice is kept apart from the two range prices; getPriceRange uses only
			// PriceFrom and PriceTo.
			item.menuItemPrice = readDouble(cursor, "MapPinItemPrice");
			item.itemSmallImageUrl = readString(cursor, "MapPinItemSmallImageUrl");
			item.sort = readLong(cursor, "MapPinItemSort");
			item.tries = readLong(cursor, "Tries");
			item.averageRating = readFloat(cursor, "MapPinItemAverageRating");
			item.numberOfReviews = readLong(cursor, "NumberOfReviews");
			item.userMenu = readBoolean(cursor, "IsUserMenu");
			item.userTried = readBoolean(cursor, "IsUserTried");
			item.dirty = readBoolean(cursor, "IsDirty");
			item.triedTime = readLong(cursor, "TriedTime");
			item.priceFrom = readDouble(cursor, KEY_PRICE_FROM);
			item.priceTo = readDouble(cursor, KEY_PRICE_TO);
			Database db = DatabaseFactory.getAppDatabase();
			// Each loaded item runs one more query for its subtypes, so loading N items costs N
			// extra queries.
			item.subTypes = SubTypes.LOADER.getSubTypesFromMapPinItemId(db, item.id);

			return item;
		}
		
		public double loadPriceFrom(long mapPinId) {
			Database db = DatabaseFactory.getAppDatabase();

			String whereClause = "MapPinId = ?";
			// Ascending order lets the loop return the lowest non-negative PriceFrom for this
			// map pin, skipping undefined values.
			Cursor cursor = db.query(getTableName(),
					new String[]{KEY_PRICE_FROM},
					whereClause,
					new String[]{String.valueOf(mapPinId)},
					null,
					null,
					KEY_PRICE_FROM + " ASC",
					null);

			// Stays 0 when the cursor is null, no rows match or every PriceFrom is negative; rows
			// with -1, 3.5 and 7 return 3.5.
			double returnValue = 0;
			double price;
			if (cursor != null) {
				try {
					int priceFromIndex = cursor.getColumnIndex(KEY_PRICE_FROM);

					while (cursor.moveToNext()) {
						try {
							price = cursor.getDouble(priceFromIndex);
							if (price >= 0 && price != Double.NaN) {
								returnValue = price;
								break;
							}
						} catch (Exception e) {
							// skip values that cannot be read as a double
						}
					}
				} finally {
					cursor.close();
				}
			}

			return returnValue;
		}
		
		public double loadPriceTo(long mapPinId) {
			Database db = DatabaseFactory.getAppDatabase();

			String whereClause = "MapPinId = ?";
			// Sorted descending with a limit of one, so only the single highest PriceTo is
			// examined: rows with 12 and 8 give 12.
			Cursor cursor = db.query(getTableName(),
					new String[]{KEY_PRICE_TO},
					whereClause,
					new String[]{String.valueOf(mapPinId)},
					null,
					null,
					KEY_PRICE_TO + " DESC",
					"1");

			double returnValue = 0;
			double price = 0;
			if (cursor != null) {
				try {
					int priceFromIndex = cursor.getColumnIndex(KEY_PRICE_TO);

					while (cursor.moveToNext()) {
						try {
							price = cursor.getDouble(priceFromIndex);
							// Unlike loadPriceFrom, zero is rejected here, which sends a zero top
							// price on to the PriceFrom fallback below.
							if (price > 0 && price != Double.NaN) {
								returnValue = price;
								break;
							}
						} catch (Exception e) {
							// skip values that cannot be read as a double
						}
					}
				} finally {
					cursor.close();
				}
			}
			
			// fall back to the highest price from only when no positive price to was found
			if (returnValue == 0) {
				// Takes the highest non-negative PriceFrom: with every PriceTo at -1 and PriceFrom
				// values 4 and 9, the result is 9; if none qualify, the result stays 0.
				cursor = db.query(getTableName(),
						new String[]{KEY_PRICE_FROM},
						whereClause,
						new String[]{String.valueOf(mapPinId)},
						null,
						null,
						KEY_PRICE_FROM + " DESC",
						"1");
				
				if (cursor != null) {
					try {
						int priceFromIndex = cursor.getColumnIndex(KEY_PRICE_FROM);

						while (cursor.moveToNext()) {
							try {
								price = cursor.getDouble(priceFromIndex);
								if (price >= 0 && price != Double.NaN) {
									returnValue = price;
									break;
								}
							} catch (Exception e) {
								// skip values that cannot be read as a double
							}
						}
					} finally {
						cursor.close();
					}
				}
			}

			return returnValue;
		}

		@Override
		public String getIdColumnName() {
			// Same column serves as the primary key in getSqlCreateString and in the WHERE clause
			// of the update methods above.
			return "MapPinItemId";
		}

		@Override
		public String getSqlCreateString() {

			StringBuilder sb = new StringBuilder();
			// IsRemoved is stored here but never read by loadModel.
			sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName())
				.append("(")
				.append("MapPinItemId INTEGER PRIMARY KEY").append(",")
				.append("IsRemoved INTEGER").append(",")
				.append("Likes INTEGER").append(",")
				.append("MapPinId INTEGER").append(",")
				.append("MapPinItemBigImageUrl TEXT").append(",")
				.append("MapPinItemDescription TEXT").append(",")
				.append("MapPinItemListViewImageUrl TEXT").append(",")
				.append("MapPinItemMasterImageUrl TEXT").append(",")
				.append("MapPinItemName TEXT").append(",")
				.append("MapPinItemOriginalImageUrl TEXT").append(",")
				.append("MapPinItemPrice DOUBLE").append(",")
				.append("MapPinItemSmallImageUrl TEXT").append(",")
				.append("MapPinItemSort INTEGER").append(",")
				.append("Tries INTEGER").append(",")
				.append("MapPinItemAverageRating DOUBLE").append(",")
				.append("NumberOfReviews INTEGER").append(",")
				.append("IsUserMenu INTEGER").append(",")
				.append("IsUserTried INTEGER").append(",")
				.append("IsDirty INTEGER").append(",")
				.append("TriedTime INTEGER").append(",")
				.append(KEY_PRICE_FROM).append(" DOUBLE").append(",")
				.append(KEY_PRICE_TO).append(" DOUBLE")
				.append(")");

			return sb.toString();
		}

		@Override
		public String getTableName() {
			// The update methods in the model repeat this table name as a literal, so the two must
			// stay in step.
			return "MapPinItem";
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}
	}

}
