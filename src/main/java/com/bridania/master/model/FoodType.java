/*
 * Maps rows of the FoodTypes table, each an id and a name, to read-only FoodType objects. The
 * nested loader creates the table, registers JSON parsers for both keys and is the only way to
 * build an instance, because the constructor is private and there are no setters.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FoodType extends Model {
    private long id;
    private String name;

    /**
     * Shared loader; callers obtain FoodType objects only through it.
     */
    public static final ModelLoader LOADER = new FoodTypeLoader();

    private FoodType() {

    }

    @Override
    public ModelType getModelType() {
        return ModelType.FOOD_TYPE;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private static final class FoodTypeLoader extends ModelLoader {

        private FoodTypeLoader() {
            putParserHelper("FoodTypeId", new JsonLongParser("FoodTypeId"));
            putParserHelper("FoodTypeName", new JsonStringParser("FoodTypeName"));
        }

        @Override
        public final String getTableName() {
            return "FoodTypes";
        }

        @Override
        public final String getIdColumnName() {
            return "FoodTypeId";
        }

        @Override
        public final String getSqlCreateString() {
            // FoodTypeId, as INTEGER PRIMARY KEY, aliases the SQLite rowid, so each id is unique
            // in the table.
            return "CREATE TABLE IF NOT EXISTS FoodTypes(FoodTypeId INTEGER PRIMARY KEY," + "FoodTypeName TEXT)";
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList("FoodTypes");
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.FOOD_TYPE;
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public final Model loadModel(Cursor c) {
            // Fills both fields directly from the cursor's current row, which must already be
            // positioned.
            FoodType foodType = new FoodType();
            foodType.id = readLong(c, "FoodTypeId");
            foodType.name = readString(c, "FoodTypeName");
            return foodType;
        }

    }
}
