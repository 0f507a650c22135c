/*
 * Models one FAQ entry from the Faq table: title, description, parent category, removed flag and
 * sort order. The nested loader registers JSON parsers, creates the six-column table and fills
 * every field from a cursor row. getCategorySortOrder ties an entry to its FaqCategory by
 * requesting that model from ModelCore, so FAQs can be ordered by their category's position.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Faq extends Model {

    public static final ModelLoader LOADER = new FaqLoader();
    /**
     * Used as both the table name and the single supported subpackage.
     */
    private static final String tableName = "Faq";

    private long faqId;

    private String title;
    private String description;
    private long categoryId;
    private boolean removed;
    private long sortOrder;

    private Faq() {
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ;
    }

    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Requests the parent FaqCategory from ModelCore by categoryId and returns its sort order as
     * an int. If the request throws, 999 is returned instead; for example, a category with order 2
     * gives 2, and a failed lookup gives 999.
     */
    public int getCategorySortOrder() {

        long faqCategoryId = getCategoryId();
        FaqCategory faqCategory = null;

        try {
            faqCategory = (FaqCategory) ModelCore.getCore().requestModel(ModelType.FAQ_CATEGORY, faqCategoryId);
        } catch (Exception e) {
            return 999; // fallback when the category can't be loaded
        }

        // The cast to int keeps only the low 32 bits, so the result matches the stored value only
        // within int range.
        return (int) faqCategory.getSortOrder();

    }

    public String getDescription() {
        return description;
    }

    @Override
    public long getId() {
        return faqId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRemoved() {
        return removed;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    private static final class FaqLoader  extends ModelLoader {

        private FaqLoader() {
            putParserHelper("FaqCategoryId", new JsonLongParser("FaqCategoryId"));
            putParserHelper("FaqDescription", new JsonStringParser("FaqDescription"));
            putParserHelper("FaqId", new JsonLongParser("FaqId"));
            putParserHelper("FaqTitle", new JsonStringParser("FaqTitle"));
            putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
            putParserHelper("SortOrder", new JsonStringParser("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(tableName);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Faq faq = new Faq();

            // Reads all six columns from the row the cursor already points at.
            faq.faqId = readLong(cursor, "FaqId");
            faq.description = readString(cursor, "FaqDescription");
            faq.title = readString(cursor, "FaqTitle");
            faq.categoryId = readLong(cursor, "FaqCategoryId");
            faq.removed = readBoolean(cursor, "IsRemoved");
            faq.sortOrder = readLong(cursor, "SortOrder");

            return faq;
        }

        @Override
        public String getIdColumnName() {
            return "FaqId";
        }

        @Override
        public String getSqlCreateString() {
            // IsRemoved is declared BOOLEAN and read back through readBoolean into removed.
            return "CREATE TABLE IF NOT EXISTS "
                    + getTableName()
                    + "(FaqId INTEGER PRIMARY KEY,FaqCategoryId INTEGER,FaqDescription TEXT,FaqTitle TEXT,IsRemoved BOOLEAN,SortOrder INTEGER)";
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

    }
}
