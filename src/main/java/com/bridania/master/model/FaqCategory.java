/*
 * Models an FAQ category, with a name and sort order, from the FaqCategory table. The nested
 * loader registers JSON parsers, creates the three-column table and fills the fields from a cursor
 * row. Faq.getCategorySortOrder requests these models by id to order FAQ entries.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FaqCategory extends Model {

    public static final ModelLoader LOADER = new FaqCategoryLoader();

    /**
     * Public fields that the loader assigns directly; FaqCategoryId keeps its column-style
     * capitalisation.
     */
    public long FaqCategoryId;
    public String categoryName;
    public long sortOrder;

    private FaqCategory() {
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ_CATEGORY;
    }

    public String getName() {
        return categoryName;
    }

    @Override
    public long getId() {
        return FaqCategoryId;
    }

    /**
     * Read by Faq.getCategorySortOrder, which narrows it to int.
     */
    public long getSortOrder() {
        return sortOrder;
    }

    private static final class FaqCategoryLoader extends ModelLoader {
        private FaqCategoryLoader() {

            putParserHelper("FaqCategoryId", new JsonStringParser("FaqCategoryId"));
            putParserHelper("CategoryName", new JsonStringParser("CategoryName"));
            putParserHelper("SortOrder", new JsonStringParser("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ_CATEGORY;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The subpackage and the table both use the name FaqCategory.
            return Arrays.asList("FaqCategory");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Reads id and sort order as longs and the name as a string from the current row.
            FaqCategory category = new FaqCategory();
            category.FaqCategoryId = readLong(cursor, "FaqCategoryId");
            category.categoryName = readString(cursor, "CategoryName");
            category.sortOrder = readLong(cursor, "SortOrder");

            return category;
        }

        @Override
        public String getIdColumnName() {
            return "FaqCategoryId";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS "
                    + getTableName()
                    + "(FaqCategoryId INTEGER PRIMARY KEY,CategoryName INTEGER,SortOrder INTEGER)";
        }

        @Override
        public String getTableName() {
            return "FaqCategory";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

    }

}
