/*
 * Holds one map pin type: its identity and category, name and display name, visibility and review
 * flags, and marker and symbol image settings. It also supplies the loader that stores these rows
 * locally. JSON passes through the parsers registered in the loader's constructor, and rows read
 * back from the MapPinTypes table become instances through loadModel, which assigns the private
 * fields directly. The KEY_ constants are shared by the parser registrations, the cursor reads and
 * the CREATE TABLE text, so renaming one changes all three together. setId and setStartSortTypeId
 * are the only ways to change an instance after loading.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MapPinTypes extends Model {
    public static final String KEY_MARKER_IMAGE_COLOR = "MarkerImageColor";
    public static final String KEY_MARKER_IMAGE_URL = "MarkerImageUrl";
    public static final String KEY_SYMBOL_IMAGE_COLOR = "SymbolImageColor";
    public static final String KEY_SYMBOL_IMAGE_URL = "SymbolImageUrl";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_X = "SymbolImagePlacementX";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_Y = "SymbolImagePlacementY";
    public static final String KEY_START_SORT_TYPE_ID = "StartSortTypeId";

    /**
     * Shared loader instance, which MasterModelLoader registers for the MAP_PIN_TYPE type and the
     * MapPinTypes subpackage.
     */
    public static final ModelLoader LOADER = new MapPinTypesLoader();

    private long mapPinTypeId;
	private long pinCategoryId;
	/**
	 * name and displayName come from separate columns, MapPinTypeName and MapPinTypeDisplayName.
	 */
	private String name;
	private boolean generic;
    private boolean removed;
    private boolean reviewable;
    private String mapPinTypeImage;
    private String displayName;

    private boolean alwaysVisible;

    private String markerImageColor;
    private String markerImageUrl;
    private String symbolImageColor;
    private String symbolImageUrl;
    /**
     * Symbol offsets are stored as INTEGER columns and read back as long.
     */
    private long symbolPlacementX;
    private long symbolPlacementY;
    /**
     * Stored in an INTEGER column, and loadModel reads it with readInt, so it holds values in the
     * int range.
     */
    private int startSortTypeId;


    /** {@inheritDoc} */
    @Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_TYPE;
	}

    /** {@inheritDoc} */
	@Override
	public long getId() {
		return mapPinTypeId;
	}
    /**
     * Replaces the primary key in memory only; nothing here writes the new id to the table.
     */
    public void setId(long id) { this.mapPinTypeId = id; }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

	public boolean isGeneric() {
		return generic;
	}

    public boolean isRemoved() {
        return removed;
    }

    public boolean isReviewable() {
        return reviewable;
    }

    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    public long getPinCategoryId() {
		return pinCategoryId;
	}

    public String getMapPinTypeImage() {
        return mapPinTypeImage;
    }

    public String getMarkerImageColor() {
        return markerImageColor;
    }

    public String getMarkerImageUrl() {
        return markerImageUrl;
    }

    public String getSymbolImageColor() {
        return symbolImageColor;
    }

    public String getSymbolImageUrl() {
        return symbolImageUrl;
    }

    public long getSymbolPlacementX() {
        return symbolPlacementX;
    }

    public long getSymbolPlacementY() {
        return symbolPlacementY;
    }

    public int getStartSortTypeId() {
        return startSortTypeId;
    }

    /**
     * Changes the value in memory only, with no database write.
     */
    public void setStartSortTypeId(int startSortTypeId) {
        this.startSortTypeId = startSortTypeId;
    }

    private static final class MapPinTypesLoader extends ModelLoader {
        private MapPinTypesLoader() {
            // Each JSON key is paired with a parser built for the same name, and those names are
            // the column names loadModel later reads.
            putParserHelper("MapPinTypeId", new JsonLongParser("MapPinTypeId"));
            putParserHelper("MapPinTypeName", new JsonStringParser("MapPinTypeName"));
            putParserHelper("MapPinTypeDisplayName", new JsonStringParser("MapPinTypeDisplayName"));
            putParserHelper("IsGeneric", new JsonBooleanParser("IsGeneric"));
            putParserHelper("IsReviewable", new JsonBooleanParser("IsReviewable"));
            putParserHelper("MapPinCategoryId", new JsonLongParser("MapPinCategoryId"));
            putParserHelper("IsAlwaysVisible", new JsonBooleanParser("IsAlwaysVisible"));
            putParserHelper(KEY_MARKER_IMAGE_COLOR, new JsonStringParser(KEY_MARKER_IMAGE_COLOR));
            putParserHelper(KEY_MARKER_IMAGE_URL, new JsonStringParser(KEY_MARKER_IMAGE_URL));
            putParserHelper(KEY_SYMBOL_IMAGE_COLOR, new JsonStringParser(KEY_SYMBOL_IMAGE_COLOR));
            putParserHelper(KEY_SYMBOL_IMAGE_PLACEMENT_X, new JsonLongParser(KEY_SYMBOL_IMAGE_PLACEMENT_X));
            putParserHelper(KEY_SYMBOL_IMAGE_PLACEMENT_Y, new JsonLongParser(KEY_SYMBOL_IMAGE_PLACEMENT_Y));
            putParserHelper(KEY_SYMBOL_IMAGE_URL, new JsonStringParser(KEY_SYMBOL_IMAGE_URL));
            putParserHelper(KEY_START_SORT_TYPE_ID, new JsonLongParser(KEY_START_SORT_TYPE_ID));
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_TYPE;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            // MasterModelLoader maps this subpackage name to this loader, so
            // getSpecificLoader("MapPinTypes") returns it.
            return Arrays.asList("MapPinTypes");
        }

        @Override
        public final Model loadModel(final Cursor cursor) {
            // Each value is read by column name, and each name used here appears in
            // getSqlCreateString.
            MapPinTypes mapPinTypes = new MapPinTypes();

            mapPinTypes.mapPinTypeId = readLong(cursor, "MapPinTypeId");
            mapPinTypes.name = readString(cursor, "MapPinTypeName");
            mapPinTypes.displayName = readString(cursor, "MapPinTypeDisplayName");
			mapPinTypes.generic = readBoolean(cursor, "IsGeneric");
            mapPinTypes.removed = readBoolean(cursor, "IsRemoved");
            mapPinTypes.reviewable = readBoolean(cursor, "IsReviewable");
            mapPinTypes.pinCategoryId = readLong(cursor, "MapPinCategoryId");
            mapPinTypes.alwaysVisible = readBoolean(cursor, "IsAlwaysVisible");
            mapPinTypes.markerImageColor = readString(cursor, KEY_MARKER_IMAGE_COLOR);
            mapPinTypes.markerImageUrl = readString(cursor, KEY_MARKER_IMAGE_URL);
            mapPinTypes.symbolImageColor = readString(cursor, KEY_SYMBOL_IMAGE_COLOR);
            mapPinTypes.symbolPlacementX = readLong(cursor, KEY_SYMBOL_IMAGE_PLACEMENT_X);
            mapPinTypes.symbolPlacementY = readLong(cursor, KEY_SYMBOL_IMAGE_PLACEMENT_Y);
            mapPinTypes.symbolImageUrl = readString(cursor, KEY_SYMBOL_IMAGE_URL);
            // Read as an int to fit the int field, unlike the other numeric columns, which are
            // read as long.
            mapPinTypes.startSortTypeId = readInt(cursor, KEY_START_SORT_TYPE_ID);

            return mapPinTypes;
        }

        @Override
        public final String getIdColumnName() {
            // MasterModelLoader uses this as the WHERE column when it loads one type by id; it is
            // also the INTEGER PRIMARY KEY.
            return "MapPinTypeId";
        }

        @Override
        public final String getSqlCreateString() {
            // IF NOT EXISTS leaves an existing table untouched, so a column added here does not
            // appear in a table created earlier.
            return "CREATE TABLE IF NOT EXISTS MapPinTypes("
					+ "MapPinTypeId INTEGER PRIMARY KEY,"
                    + "MapPinTypeName TEXT,"
                    + "MapPinTypeDisplayName TEXT,"
					+ "IsGeneric BOOLEAN,"
                    + "IsRemoved BOOLEAN,"
                    + "IsReviewable BOOLEAN,"
                    + "MapPinCategoryId INTEGER,"
                    + "IsAlwaysVisible BOOLEAN,"
                    + "MapPinTypeImage TEXT,"
                    + KEY_MARKER_IMAGE_COLOR + " TEXT,"
                    + KEY_MARKER_IMAGE_URL + " TEXT,"
                    + KEY_SYMBOL_IMAGE_COLOR + " TEXT,"
                    + KEY_SYMBOL_IMAGE_PLACEMENT_X + " INTEGER,"
                    + KEY_SYMBOL_IMAGE_PLACEMENT_Y + " INTEGER,"
                    + KEY_SYMBOL_IMAGE_URL +" TEXT,"
                    + KEY_START_SORT_TYPE_ID + " INTEGER"
					+ ")";
        }

        @Override
        public final String getTableName() {
            // This matches the CREATE TABLE name and the subpackage name, so the SELECTs that
            // MasterModelLoader builds query this table.
            return "MapPinTypes";
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() { return null;}
    }
}
