/*
 * Describes the ImageOverlays table through a nested loader that registers JSON parsers for nine
 * keys and creates the table with FilterOverlayId as its primary key. When a row is loaded, only
 * its FilterId value is kept. getId returns that value, so overlay rows that share a FilterId
 * produce objects with the same id.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FilterImageOverlays extends Model {
    /**
     * The only field; the private constructor and the lack of a setter leave loadModel as the only
     * place that fills it.
     */
    private long filterId;  // FilterId column

    public static final ModelLoader LOADER = new FilterImageOverlaysLoader();

    private FilterImageOverlays() {

    }

    @Override
    public ModelType getModelType() {
        return ModelType.IMAGE_OVERLAYS;
    }

    @Override
    public long getId() {
        return filterId;
    }

    private static final class FilterImageOverlaysLoader extends ModelLoader {

        /**
         * Each key gets a parser that fits its column: boolean and long parsers for the INTEGER
         * columns, a double parser for the REAL column A, and a string parser for the TEXT URL.
         */
        private FilterImageOverlaysLoader() {
            putParserHelper("IsUseSource", new JsonBooleanParser("IsUseSource"));
            putParserHelper("BlendModeId", new JsonLongParser("BlendModeId"));
            putParserHelper("OrderNum", new JsonLongParser("OrderNum"));
            putParserHelper("FilterId", new JsonLongParser("FilterId"));
            putParserHelper("FilterOverlayId", new JsonLongParser("FilterOverlayId"));
            putParserHelper("A", new JsonDoubleParser("A"));
            putParserHelper("ImageOverlayUrl", new JsonStringParser("ImageOverlayUrl"));
            putParserHelper("Height", new JsonLongParser("Height"));
            putParserHelper("Width", new JsonLongParser("Width"));
        }

        @Override
        public final String getTableName() {
            return "ImageOverlays";
        }

        @Override
        public final String getIdColumnName() {
            return "FilterOverlayId";
        }

        @Override
        public final String getSqlCreateString() {
            // FilterOverlayId, as INTEGER PRIMARY KEY, aliases the SQLite rowid, while FilterId is
            // an ordinary column that can repeat across rows.
            return "CREATE TABLE IF NOT EXISTS ImageOverlays (IsUseSource INTEGER, BlendModeId INTEGER, " +
                    "FilterId INTEGER, " +
                    "OrderNum INTEGER, " +
                    "FilterOverlayId INTEGER PRIMARY KEY, " +
                    "A REAL, " +
                    "ImageOverlayUrl TEXT, " +
                    "Height INTEGER, " +
                    "Width INTEGER)";
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList("ImageOverlays");

        }

        @Override
        public final ModelType getModelType() {
            return ModelType.IMAGE_OVERLAYS;

        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;

        }

        @Override
        public final Model loadModel(Cursor c) {
            // Reads just FilterId from the current row; the other overlay columns are not copied
            // into the object.
            FilterImageOverlays filterImageOverlays = new FilterImageOverlays();
            filterImageOverlays.filterId = readLong(c, "FilterId");
            return filterImageOverlays;

        }
    }
}
