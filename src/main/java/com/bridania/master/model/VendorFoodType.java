/*
 * Holds one link row that pairs a vendor id with a food type id, under its own row id. Instances
 * can only be created inside this class because the constructor is private. In the shown code that
 * happens only in VendorFoodTypeLoader.loadModel, which fills all three fields from a cursor. The
 * static LOADER exposes the table name, id column, schema and JSON parsers.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class VendorFoodType extends Model {

    private long vendorFoodTypeId;
    private long vendorId;
    private long foodTypeId;

    private VendorFoodType() {}

    @Override
    public long getId() {
        return vendorFoodTypeId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_FOOD_TYPE;
    }

    /**
     * Declared as the base ModelLoader type because the concrete loader class is private.
     */
    public static final ModelLoader LOADER = new VendorFoodTypeLoader();

    public long getVendorId() { return vendorId; }
    public long getFoodTypeId() { return foodTypeId; }

    /**
     * Concrete loader class for VendorFoodType
     */
    private static final class VendorFoodTypeLoader extends ModelLoader {

        private static final String TABLE_NAME = "VendorFoodTypes";
        private static final String KEY_VENDORFOODTYPE_ID = "VendorFoodTypeId";
        private static final String KEY_VENDOR_ID = "VendorId";
        private static final String KEY_FOODTYPE_ID = "FoodTypeId";

        /**
         * Each of the three JSON keys gets the long parser, matching the three INTEGER columns.
         */
        public VendorFoodTypeLoader() {
            super();

            this.putParserHelper(KEY_VENDORFOODTYPE_ID, new JsonLongParser(KEY_VENDORFOODTYPE_ID));
            this.putParserHelper(KEY_VENDOR_ID, new JsonLongParser(KEY_VENDOR_ID));
            this.putParserHelper(KEY_FOODTYPE_ID, new JsonLongParser(KEY_FOODTYPE_ID));
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.VENDOR_FOOD_TYPE;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            // The subpackage name is the table name "VendorFoodTypes".
            return Arrays.asList(TABLE_NAME);
        }

        @Override
        public final String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public final String getIdColumnName() {
            return KEY_VENDORFOODTYPE_ID;
        }

        @Override
        public final String getSqlCreateString() {
            // Produces "CREATE TABLE IF NOT EXISTS VendorFoodTypes(VendorFoodTypeId INTEGER
            // PRIMARY KEY,VendorId INTEGER,FoodTypeId INTEGER)".
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TABLE_NAME).append("(")
                    .append(KEY_VENDORFOODTYPE_ID).append(" INTEGER PRIMARY KEY,")
                    .append(KEY_VENDOR_ID).append(" INTEGER,")
                    .append(KEY_FOODTYPE_ID).append(" INTEGER")
                    .append(")");

            return builder.toString();
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public final Model loadModel(Cursor cursor) {
            VendorFoodType model = new VendorFoodType();
            model.vendorFoodTypeId = readLong(cursor, KEY_VENDORFOODTYPE_ID);
            model.vendorId = readLong(cursor, KEY_VENDOR_ID);
            model.foodTypeId = readLong(cursor, KEY_FOODTYPE_ID);

            return model;
        }
    }
}
