/*
 * Models a sponsor as a read-only object. The nested loader maps sponsor JSON keys to Sponsors
 * table columns, supplies the CREATE statement, and builds instances from cursor rows. Because the
 * constructor is private, the loader is the only code that creates instances.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Sponsors extends Model {

    /**
     * A single shared loader; its constructor registers the parser helpers once.
     */
    public static final ModelLoader LOADER = new SponsorLoader();

    /**
     * Equals the name of the column that holds the 2x image URL, so it can be used to read that
     * column.
     */
    public static final String KEY_SPONSOR_IMAGE_URL = "SponsorImage2x";

    private long id;
    private String image;
    private String image2x;
    private long order;
    private String name;
    private String website;

    private Sponsors() {
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImage2x() {
        return image2x;
    }

    public long getOrder() {
        return order;
    }

    public String getWebsite() {
        return website;
    }

    private static final class SponsorLoader extends ModelLoader {

        private SponsorLoader() {
            // The string given to each parser matches a column in the CREATE statement below, and
            // the key is the JSON field; the two image keys are stored under the SponsorImage and
            // SponsorImage2x columns.
            putParserHelper("SponsorId", new JsonLongParser("SponsorId"));
            putParserHelper("Sponsor1xImageUrl", new JsonStringParser("SponsorImage"));
            putParserHelper("Sponsor2xImageUrl", new JsonStringParser("SponsorImage2x"));
            putParserHelper("SponsorName", new JsonStringParser("SponsorName"));
            putParserHelper("SponsorOrder", new JsonLongParser("SponsorOrder"));
            putParserHelper("SponsorUrl", new JsonStringParser("SponsorUrl"));


        }

        @Override
        public final Model loadModel(final Cursor c) {
            final Sponsors s = new Sponsors();
            s.id = readLong(c, "SponsorId");
            s.image = readString(c, "SponsorImage");
            s.image2x = readString(c, "SponsorImage2x");
            s.name = readString(c, "SponsorName");
            s.order = readLong(c, "SponsorOrder");
            s.website = readString(c, "SponsorUrl");
            return s;
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.SPONSORS;
        }

        @Override
        public final String getTableName() {
            return "Sponsors";
        }

        @Override
        public final String getIdColumnName() {
            return "SponsorId";
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Sponsors");
        }

        @Override
        public final String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS Sponsors(SponsorId INTEGER PRIMARY KEY,SponsorImage TEXT,SponsorImage2x TEXT,SponsorOrder INTEGER,SponsorName TEXT,SponsorUrl TEXT)";
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
