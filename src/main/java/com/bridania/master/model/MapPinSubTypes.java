/*
 * Represents one link between a map pin and a sub type, with a removed flag, and supplies the
 * loader that stores these links in a local SQL table. The nested loader pairs four JSON keys with
 * parsers, creates the table, and builds instances from cursor rows. Because the constructor is
 * private, instances come only from that loader's loadModel.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MapPinSubTypes extends Model {
    /**
     * Shared loader instance, which MasterModelLoader registers under its model type and under the
     * MapPinSubTypes subpackage name.
     */
    public static final ModelLoader LOADER = new MapPinSubTypesLoader();

    private long mapPinSubTypeId;
    private long mapPinId;
    private long subTypeId;
    private boolean removed;

    private MapPinSubTypes() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_SUB_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId() {
        return mapPinSubTypeId;
    }

    public long getMapPinId() {
        return mapPinId;
    }

    public long getSubTypeId() {
        return subTypeId;
    }

    public boolean getIsRemoved() {
        return removed;
    }

    private static final class MapPinSubTypesLoader extends ModelLoader {
        private MapPinSubTypesLoader() {
            // Each JSON key is paired with a parser created for the same name, and these four keys
            // match the four columns created in getSqlCreateString.
            putParserHelper("MapPinSubTypeId", new JsonLongParser("MapPinSubTypeId"));
            putParserHelper("MapPinId", new JsonLongParser("MapPinId"));
            putParserHelper("SubTypeId", new JsonLongParser("SubTypeId"));
            putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_SUB_TYPE;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            // The subpackage name is plural while the table is MapPinSubType, so lookups by
            // subpackage name and SQL against the table use different strings.
            return Arrays.asList("MapPinSubTypes");
        }

        @Override
        public final Model loadModel(final Cursor cursor) {
            MapPinSubTypes mapPinSubTypes = new MapPinSubTypes();

            // Columns are read by name, so each name here must match a column in
            // getSqlCreateString exactly.
            mapPinSubTypes.mapPinSubTypeId = readLong(cursor, "MapPinSubTypeId");
            mapPinSubTypes.mapPinId = readLong(cursor, "MapPinId");
            mapPinSubTypes.subTypeId = readLong(cursor, "SubTypeId");
            mapPinSubTypes.removed = readBoolean(cursor, "IsRemoved");

            return mapPinSubTypes;
        }

        @Override
        public final String getIdColumnName() {
            return "MapPinSubTypeId";
        }

        @Override
        public final String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS MapPinSubType("
                    + "MapPinSubTypeId INTEGER PRIMARY KEY,"
                    + "MapPinId INTEGER,"
                    + "SubTypeId INTEGER,"
                    + "IsRemoved BOOLEAN"
                    + ")";
        }

        @Override
        public final String getTableName() {
            return "MapPinSubType";
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() { return null;}
    }
}
