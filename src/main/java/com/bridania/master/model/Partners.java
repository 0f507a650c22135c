/*
 * Holds one partner entry, with a name, two image URLs, a display order and a website, stored in
 * the Partners table. The private PartnersLoader is the only code that creates instances. It
 * registers the JSON parsers, creates the table, and copies each column of a cursor row into a new
 * Partners. Fields have getters only, and the table name "Partners" is written as a literal in
 * three places.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Partners extends Model {

    public static final ModelLoader LOADER = new PartnersLoader();

    private long id;
    /**
     * image comes from the PartnerImage column and image2x from PartnerImage2.
     */
    private String image, image2x;
    private String name;
    /**
     * Loaded from PartnerOrder; nothing in this class sorts by it.
     */
    private long order;
    private String website;

    private Partners() {

    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARTNERS;
    }

    public String getName() {
        return this.name;
    }

    public String getImage() {
        return this.image;
    }

    public String getImage2x() {
        return this.image2x;
    }

    public long getOrder() {
        return this.order;
    }

    public String getWebsite() {
        return this.website;
    }

    private static final class PartnersLoader extends ModelLoader {

        private PartnersLoader() {

            // For most entries the map key and the parser name are the same. For the two image
            // entries they differ, and the parser's name (PartnerImage or PartnerImage2) is the
            // one that matches the column created and read below.
            putParserHelper("PartnerId", new JsonLongParser("PartnerId"));
            putParserHelper("Partner1xImageUrl", new JsonStringParser("PartnerImage"));
            putParserHelper("Partner2xImageUrl", new JsonStringParser("PartnerImage2"));
            putParserHelper("PartnerName", new JsonStringParser("PartnerName"));
            putParserHelper("PartnerOrder", new JsonLongParser("PartnerOrder"));
            putParserHelper("PartnerUrl", new JsonStringParser("PartnerUrl"));

        }

        @Override
        public final String getIdColumnName() {
            return "PartnerId";
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Partners");
        }

        @Override
        public final String getTableName() {
            return "Partners";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.PARTNERS;
        }

        /**
         * Columns appear in a different order than the parsers, but every name matches a name read
         * in loadModel.
         */
        @Override
        public final String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append("Partners");
            builder.append("(");

            builder.append("PartnerId").append(" INTEGER PRIMARY KEY,");
            builder.append("PartnerImage").append(" TEXT,");
            builder.append("PartnerImage2").append(" TEXT,");
            builder.append("PartnerOrder").append(" INTEGER,");
            builder.append("PartnerName").append(" TEXT,");
            builder.append("PartnerUrl").append(" TEXT");

            builder.append(")");

            return builder.toString();
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public final Model loadModel(Cursor cursor) {
            Partners partners = new Partners();

            partners.id = readLong(cursor, "PartnerId");
            partners.image = readString(cursor, "PartnerImage");
            partners.image2x = readString(cursor, "PartnerImage2");
            partners.name = readString(cursor, "PartnerName");
            partners.order = readLong(cursor, "PartnerOrder");
            partners.website = readString(cursor, "PartnerUrl");

            return partners;
        }
    }

}
