/*
 * Maps one row of the Filters table to an object. Its nested loader supplies the table definition,
 * a JSON parser for each incoming key and the conversion from a cursor row to an object. Instances
 * come only from the loader, because the constructor is private and there are no setters. getId
 * reports the filter id read from the FilterId column.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Filter extends Model {
    private String sellerProductId;
    private int availableEndDate;
    private boolean isAvailable;
    private String filterPrice;
    private String filterName;
    private int filterSampleImageHeight;
    private int filterId;
    private int filterSampleImageWidth;
    private String filterDescription;
    private String filterSampleImageUrl;
    private int availableStartDate;
    private String imageOverlays;
    /**
     * Holds the JsonArrayIndexColumn value; the constructor registers a long parser for it and
     * loadModel reads it back as an int.
     */
    private int jsonArrayIndexColumn;

    /**
     * Shared loader instance; it is the only path that creates Filter objects.
     */
    public static final ModelLoader LOADER = new FilterLoader();

    private Filter() {

    }

    @Override
    public ModelType getModelType() {
        return ModelType.FILTERS;
    }

    @Override
    public long getId() {
        return filterId;
    }

    private static final class FilterLoader extends ModelLoader {

        private FilterLoader() {
            // Parsers are registered by JSON key, and each key registered here matches a column
            // name in the CREATE statement below.
            putParserHelper("FilterId", new JsonLongParser("FilterId"));
            putParserHelper("FilterName", new JsonStringParser("FilterName"));
            putParserHelper("FilterDescription", new JsonStringParser("FilterDescription"));
            putParserHelper("FilterSampleImageUrl", new JsonStringParser("FilterSampleImageUrl"));
            putParserHelper("SellerProductId", new JsonStringParser("SellerProductId"));
            putParserHelper("AvailableEndDate", new JsonLongParser("AvailableEndDate"));
            putParserHelper("IsAvailable", new JsonBooleanParser("IsAvailable"));
            putParserHelper("FilterPrice", new JsonDoubleParser("FilterPrice"));
            putParserHelper("FilterName", new JsonStringParser("FilterName"));
            putParserHelper("FilterSampleImageHeight", new JsonLongParser("FilterSampleImageHeight"));
            putParserHelper("FilterId", new JsonLongParser("FilterId"));
            putParserHelper("FilterSampleImageWidth", new JsonLongParser("FilterSampleImageWidth"));
            putParserHelper("FilterDescription", new JsonStringParser("FilterDescription"));
            putParserHelper("FilterSampleImageUrl", new JsonStringParser("FilterSampleImageUrl"));
            putParserHelper("AvailableStartDate", new JsonLongParser("AvailableStartDate"));
            putParserHelper("JsonArrayIndexColumn", new JsonLongParser("JsonArrayIndexColumn"));
        }

        @Override
        public final String getTableName() {
            return "Filters";
        }

        @Override
        public final String getIdColumnName() {
            return "FilterId";
        }

        @Override
        public final String getSqlCreateString() {
            // FilterId is the INTEGER PRIMARY KEY, so it aliases the SQLite rowid. ColorOverlays
            // and ImageOverlays are TEXT columns with no parser registered in the constructor, and
            // of these two loadModel reads only ImageOverlays.
            return "CREATE TABLE IF NOT EXISTS Filters (SellerProductId TEXT, AvailableEndDate INTEGER, " +
                    "IsAvailable INTEGER, " +
                    "FilterPrice REAL, " +
                    "FilterName TEXT, " +
                    "FilterSampleImageHeight INTEGER, " +
                    "FilterId INTEGER PRIMARY KEY, " +
                    "ColorOverlays TEXT, " +
                    "FilterSampleImageWidth INTEGER, " +
                    "FilterDescription TEXT, " +
                    "FilterSampleImageUrl TEXT, " +
                    "AvailableStartDate INTEGER, " +
                    "ImageOverlays TEXT, " +
                    "JsonArrayIndexColumn INTEGER" +
                        ")";
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Filters");
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.FILTERS;
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public final Model loadModel(Cursor c) {
            // Builds a Filter from the cursor's current row by reading each column by name, so the
            // column order in the table does not matter.
            Filter filter = new Filter();

            filter.sellerProductId = readString(c, "SellerProductId");
            // The start and end date columns are declared INTEGER and are read with readInt into
            // int fields.
            filter.availableEndDate = readInt(c, "AvailableEndDate");
            filter.isAvailable = readBoolean(c, "IsAvailable");
            // FilterPrice is a REAL column with a double parser, but it is read with readString
            // here, so the field holds the price as text.
            filter.filterPrice = readString(c, "FilterPrice");
            filter.filterName = readString(c, "FilterName");
            filter.filterSampleImageHeight = readInt(c, "FilterSampleImageHeight");
            // The id is read as an int and widened to long by getId.
            filter.filterId = readInt(c, "FilterId");
            filter.filterSampleImageWidth = readInt(c, "FilterSampleImageWidth");
            filter.filterDescription = readString(c, "FilterDescription");
            filter.filterSampleImageUrl = readString(c, "FilterSampleImageUrl");
            filter.availableStartDate = readInt(c, "AvailableStartDate");
            filter.imageOverlays = readString(c, "ImageOverlays");
            filter.jsonArrayIndexColumn = readInt(c, "JsonArrayIndexColumn");

            return filter;
        }

    }
}
