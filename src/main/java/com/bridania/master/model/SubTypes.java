/*
 * Holds a named, sortable sub type that can be marked as removed, and finds the sub types linked
 * to a point of interest or a map pin item. SubTypesLoader has a private constructor, so the
 * static LOADER is its only instance. The loader defines the SubType table and builds instances
 * from cursor rows. Its two lookup methods first collect sub type ids, then request each one from
 * ModelCore, so an id that fails to load is left out instead of failing the whole list. Equality
 * and hashing use the id alone.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SubTypes extends Model implements FilterableType {

    public static final int UNSORTED = 999;

    private static final String TABLE_NAME = "SubType";
    private static final String KEY_SUBTYPE_ID = "SubTypeId";
    private static final String KEY_SUBTYPE_NAME = "SubTypeName";
    private static final String KEY_SUBTYPE_SORT_ORDER = "SortOrder";
    private static final String KEY_SUBTYPE_REMOVED = "IsRemoved";

    private long subTypeId;
    private String name;
    private boolean removed;
    private int sortOrder;

    public static final SubTypesLoader LOADER = new SubTypesLoader();

    /**
     * ModelLoader singleton for SubType model
     */
    public static class SubTypesLoader extends ModelLoader {

        /**
         * Registers a parser for each JSON key. SortOrder is registered with the long parser even
         * though loadModel reads it as an int.
         */
        private SubTypesLoader() {
            super();

            this.putParserHelper(KEY_SUBTYPE_ID, new JsonLongParser(KEY_SUBTYPE_ID));
            this.putParserHelper(KEY_SUBTYPE_NAME, new JsonStringParser(KEY_SUBTYPE_NAME));
            this.putParserHelper(KEY_SUBTYPE_REMOVED, new JsonBooleanParser(KEY_SUBTYPE_REMOVED));
            this.putParserHelper(KEY_SUBTYPE_SORT_ORDER, new JsonLongParser(KEY_SUBTYPE_SORT_ORDER));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SUB_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("SubTypes");
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_SUBTYPE_ID;
        }

        @Override
        public String getSqlCreateString() {
            // IsRemoved is declared as BOOLEAN, and readBoolean reads it back in loadModel.
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + KEY_SUBTYPE_ID + " INTEGER PRIMARY KEY,"
                    + KEY_SUBTYPE_NAME + " TEXT,"
                    + KEY_SUBTYPE_REMOVED + " BOOLEAN,"
                    + KEY_SUBTYPE_SORT_ORDER + " INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            SubTypes subTypes = new SubTypes();
            subTypes.subTypeId = readLong(cursor, KEY_SUBTYPE_ID);
            subTypes.name = readString(cursor, KEY_SUBTYPE_NAME);
            subTypes.removed = readBoolean(cursor, KEY_SUBTYPE_REMOVED);
            subTypes.sortOrder = readInt(cursor, KEY_SUBTYPE_SORT_ORDER);
            return subTypes;
        }

        /**
         * Grabs subtypes that correspond to a poiId
         *
         * @param database Database instance to read from
         * @param poiId    POI unique id
         * @return List of subtypes related to the provided poi id
         */
        public List<SubTypes> getSubTypesFromPOIId(Database database, long poiId) {
            // The ids come from ModelQueries, and the result follows their order. When the poi has
            // no ids, the result is an empty list.
            List<Long> subTypeIds = ModelQueries.getAllSubTypeIdsForPoiId(database, poiId);
            List<SubTypes> subTypes = new ArrayList<>();
            ModelCore modelCore = ModelCore.getCore();

            for (int i = 0; i < subTypeIds.size(); i++) {
                try {
                    // The cast is inside the try, so a ClassCastException is skipped in the same
                    // way as a failed load.
                    subTypes.add((SubTypes) modelCore.requestModel(ModelType.SUB_TYPE, subTypeIds.get(i)));
                } catch (Exception e) {
                    // ids that cannot be loaded are skipped
                }
            }

            return subTypes;
        }

        /**
         * Grabs subtypes that correspond to a mapPinItemId
         *
         * @param database      Database instance to read from
         * @param mapPinItemId  Map pin unique id
         * @return List of subtypes related to the provided map pin item id
         */
        public List<SubTypes> getSubTypesFromMapPinItemId(Database database, long mapPinItemId) {
            List<SubTypes> subTypes = new ArrayList<>();
            // The item's map pin item type ids are resolved first. Each one then gets its own
            // query against the MapPinItemTypes table.
            List<Long> mapPinItemTypeIds = MapPinItemTypes.LOADER.getMapPinItemTypeIdsFromItemId(database, mapPinItemId);

            List<Long> subTypeIds = new ArrayList<>();
            for (Long thisMapPinItemTypeId : mapPinItemTypeIds) {
                // The id is passed as a bound ? argument rather than joined into the SQL text.
                String sql = "SELECT " + KEY_SUBTYPE_ID +
                        " FROM " + MapPinItemTypes.LOADER.getTableName() +
                        " WHERE MapPinItemTypeId=?";
                String[] args = {String.valueOf(thisMapPinItemTypeId)};

                Cursor cursor = database.rawQuery(sql, args);
                // Ids are appended without removing duplicates, so a sub type shared by two item
                // types is requested, and returned, twice.
                subTypeIds.addAll(ModelQueries.convertCursorToIds(cursor));
            }

            for (int i = 0; i < subTypeIds.size(); i++) {
                try {
                    // A failed load is printed and skipped, so the list can be shorter than
                    // subTypeIds.
                    subTypes.add((SubTypes) ModelCore.getCore().requestModel(ModelType.SUB_TYPE, subTypeIds.get(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return subTypes;
        }
    }

    private SubTypes() {}

    /**
     * sortOrder is not set here and stays 0 until setSortOrder is called.
     */
    public SubTypes(long subTypeId, String name, boolean removed) {
        this.subTypeId = subTypeId;
        this.name = name;
        this.removed = removed;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SUB_TYPE;
    }

    @Override
    public long getId() {
        return subTypeId;
    }

    @Override
    public void setId(long subTypeId) {
        this.subTypeId = subTypeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Getter for subTypes remove status
     *
     * @return Boolean that represents whether the subtypes has been removed
     */
    public boolean getIsRemoved() {
        return removed;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the id alone. A null or non-SubTypes argument is not equal, and hashCode
        // is overridden alongside this.
        if (!(o instanceof SubTypes)) {
            return false;
        }
        SubTypes otherMPIT = (SubTypes) o;
        return otherMPIT.getId() == subTypeId;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits into the lower 32 bits, which matches Long.hashCode, so equal
        // ids give equal hashes. For example, id 4294967297 (2^32+1) XOR 1 gives 2^32, and the
        // cast to int yields 0.
        return (int) (subTypeId ^ (subTypeId >>> 32));
    }
}
