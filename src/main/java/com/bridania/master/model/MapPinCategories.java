/*
 * Represents one map pin category row (id, name, sort order, color) and supplies the loader that
 * defines its SQLite table, registers JSON field parsers and reads rows back. The shared LOADER
 * builds instances in two ways. One is from a cursor handed in through loadModel. The other is by
 * querying the app database itself in loadCategories and loadCategory, which map columns directly
 * instead of going through loadModel. getCategoryIdsInOrder returns only ids, ordered by
 * SortOrder, for callers that resolve each category separately.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapPinCategories extends Model {
	public static final String TABLE_NAME = "MapPinCategories";
	public static final String KEY_CATEGORY_ID = "MapPinCategoryId";
	public static final String KEY_CATEGORY_NAME = "MapPinCategoryName";
	public static final String KEY_SORT_ORDER = "SortOrder";
	public static final String KEY_CATEGORY_COLOR = "CategoryColor";
	/**
	 * Shared loader instance; its constructor is private, so parser registration runs once, when
	 * this field is initialised.
	 */
	public static final MapPinCategoryLoader LOADER = new MapPinCategoryLoader();

	private long id;
	private String name;
	private int sortOrder;
	private String color;

	/**
	 * Private so that instances are created only by the loader methods below.
	 */
	private MapPinCategories() {}

	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_CATEGORY;
	}

	@Override
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getColor() {return color;}

	public static class MapPinCategoryLoader extends ModelLoader {

		private MapPinCategoryLoader() {
			putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
			putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
			putParserHelper(KEY_CATEGORY_NAME, new JsonStringParser(KEY_CATEGORY_NAME));
			putParserHelper(KEY_CATEGORY_COLOR, new JsonStringParser(KEY_CATEGORY_COLOR));
		}

		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_CATEGORY;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			return Arrays.asList("MapPinCategory");
		}

		@Override
		public Model loadModel(Cursor cursor) {
			MapPinCategories category = new MapPinCategories();
			category.id = readLong(cursor, KEY_CATEGORY_ID);
			category.name = readString(cursor, KEY_CATEGORY_NAME);
			// optInt and optString are used for the two columns that loadCategories and
			// loadCategory also treat as optional, while id and name go through readLong and
			// readString.
			category.sortOrder = optInt(cursor, KEY_SORT_ORDER);
			category.color = optString(cursor, KEY_CATEGORY_COLOR);
			return category;
		}

		public List<MapPinCategories> loadCategories() {
			List<MapPinCategories> categories = new ArrayList<>();

			Database db = DatabaseFactory.getAppDatabase();

			// All columns, no filter and no ordering are requested, so rows arrive in whatever
			// order the database returns; use getCategoryIdsInOrder when SortOrder order matters.
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						MapPinCategories category = new MapPinCategories();

						// Id and name are required: getColumnIndexOrThrow throws
						// IllegalArgumentException if either column is missing. Sort order and
						// color below are skipped when absent, leaving 0 and null.
						category.id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID));
						category.name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY_NAME));

						int sortOrderIndex = cursor.getColumnIndex(KEY_SORT_ORDER);
						if (sortOrderIndex != -1) {
							category.sortOrder = cursor.getInt(sortOrderIndex);
						}

						int colorIndex = cursor.getColumnIndex(KEY_CATEGORY_COLOR);
						if (colorIndex != -1) {
							category.color = cursor.getString(colorIndex);
						}

						categories.add(category);
					}
				}
				finally {
					// Closed in finally so the cursor is released even when a column lookup throws
					// partway through.
					cursor.close();
				}
			}

			// An empty list, not null, comes back when the cursor is null or has no rows.
			return categories;
		}

		public List<Long> getCategoryIdsInOrder() {
			Database db = DatabaseFactory.getAppDatabase();
			// No direction is given after ORDER BY, so SQLite sorts ascending; rows with equal
			// SortOrder have no defined relative order.
			String rawQuery = "SELECT " + KEY_CATEGORY_ID + " FROM " + TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER;
			Cursor cursor = db.rawQuery(rawQuery);
			return ModelQueries.convertCursorToIds(cursor);
		}

		public MapPinCategories loadCategory(long categoryId) {
			Database db = DatabaseFactory.getAppDatabase();

			String selection = KEY_CATEGORY_ID + "=?";
			// The id is bound as a selection argument rather than concatenated into the selection
			// string.
			String[] selectionArgs = new String[] {Long.toString(categoryId)};

			Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

			if (cursor != null) {
				try {
					// Only the first matching row is read; the id is the table's primary key, so
					// at most one row can match.
					if (cursor.moveToFirst()) {
						MapPinCategories category = new MapPinCategories();

						category.id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID));
						category.name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY_NAME));

						int sortOrderIndex = cursor.getColumnIndex(KEY_SORT_ORDER);
						if (sortOrderIndex != -1) {
							category.sortOrder = cursor.getInt(sortOrderIndex);
						}

						int colorIndex = cursor.getColumnIndex(KEY_CATEGORY_COLOR);
						if (colorIndex != -1) {
							category.color = cursor.getString(colorIndex);
						}

						return category;
					}
				}
				finally {
					cursor.close();
				}
			}

			// Reached when the cursor is null or no row has this id, so callers must handle null.
			return null;
		}

		@Override
		public String getIdColumnName() {
			return KEY_CATEGORY_ID;
		}

		@Override
		public String getSqlCreateString() {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
			sb.append(KEY_CATEGORY_ID).append(" INTEGER PRIMARY KEY, ");
			sb.append(KEY_SORT_ORDER).append(" INTEGER, ");
			sb.append(KEY_CATEGORY_NAME).append(" TEXT, ");
			sb.append(KEY_CATEGORY_COLOR).append(" TEXT");
			sb.append(")");
			return sb.toString();
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}
	}
}
