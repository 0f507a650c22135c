/*
 * Models one link row between a map pin item and a subtype, so an item can carry several subtypes
 * through several rows. The shared LOADER creates the table, registers a JSON long parser for each
 * of its three columns and builds instances from cursors in loadModel.
 * getMapPinItemTypeIdsFromItemId returns the link ids for one item, using the database the caller
 * passes in.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapPinItemTypes extends Model {

	public static final String KEY_TABLE_NAME = "MapPinItemType";
	public static final String KEY_MAP_PIN_ITEM_TYPE_ID = "MapPinItemTypeId";
	public static final String KEY_MAP_PIN_ITEM_ID = "MapPinItemId";
	public static final String KEY_SUBTYPE_ID = "SubTypeId";
	/**
	 * Shared loader instance; the private constructor keeps parser registration to this one
	 * object.
	 */
	public static final MapPinItemTypesLoader LOADER = new MapPinItemTypesLoader();
	
	private long id;
	private long mapPinItemId;
	/**
	 * Subtype this link points at; several rows may share one mapPinItemId with different
	 * subtypes.
	 */
	private long subTypeId;
	
	private MapPinItemTypes() {}
	
	
	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_ITEM_TYPE;
	}
	
	@Override
	public long getId() {
		return id;
	}

	public long getMapPinItemId() {
		return mapPinItemId;
	}
	
	public long getSubTypeId() {
		return subTypeId;
	}
	public static class MapPinItemTypesLoader extends ModelLoader {

		private MapPinItemTypesLoader() {
			putParserHelper(KEY_MAP_PIN_ITEM_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_TYPE_ID));
			putParserHelper(KEY_MAP_PIN_ITEM_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_ID));
			putParserHelper(KEY_SUBTYPE_ID, new JsonLongParser(KEY_SUBTYPE_ID));
		}
		
		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_ITEM_TYPE;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			return Arrays.asList("MapPinItemTypes");
		}

		@Override
		public Model loadModel(Cursor cursor) {
			MapPinItemTypes type = new MapPinItemTypes();
			type.id = readLong(cursor, KEY_MAP_PIN_ITEM_TYPE_ID);
			type.mapPinItemId = readLong(cursor, KEY_MAP_PIN_ITEM_ID);
			type.subTypeId = readLong(cursor, KEY_SUBTYPE_ID);
			
			return type;
		}
		
		public List<Long> getMapPinItemTypeIdsFromItemId(Database db, long mapPinItemId) {
			// Bound as a query argument, so the item id is never spliced into the SQL text.
			String selectionArg = String.valueOf(mapPinItemId);

			String rawSQL = "SELECT " + KEY_MAP_PIN_ITEM_TYPE_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_MAP_PIN_ITEM_ID + "=?";
			Cursor cursor = db.rawQuery(rawSQL, new String[]{selectionArg});

			// Only the primary-key ids are selected; callers resolve each id to a full row
			// separately.
			return ModelQueries.convertCursorToIds(cursor);
		}
		
		@Override
		public String getIdColumnName() {
			return KEY_MAP_PIN_ITEM_TYPE_ID;
		}

		@Override
		public String getSqlCreateString() {
			StringBuilder sb = new StringBuilder();
			// MapPinItemTypeId is the INTEGER PRIMARY KEY, which getIdColumnName also reports; the
			// other two columns carry no constraint, so the table itself allows duplicate item and
			// subtype pairs.
			sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(KEY_TABLE_NAME)
				.append("(")
				.append(KEY_MAP_PIN_ITEM_TYPE_ID).append(" INTEGER PRIMARY KEY").append(",")
				.append(KEY_MAP_PIN_ITEM_ID).append(" INTEGER").append(",")
				.append(KEY_SUBTYPE_ID).append(" INTEGER")
				.append(")");
		
			return sb.toString();
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}
	}
	
}
