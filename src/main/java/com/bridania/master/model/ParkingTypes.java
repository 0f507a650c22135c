/*
 * Represents one parking type, an id with a name and a colour, stored in the ParkingTypes table
 * and built only by the private ParkingTypesLoader. getColor adds a leading '#' to a bare
 * six-character colour. The static getParkingTypeColorString instead queries the app database for
 * the raw colour of one ParkingTypeId without creating a model.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class ParkingTypes extends Model {

    public interface Columns {

        final String TABLE_NAME = "ParkingTypes";

        final String PARKING_TYPE_ID = "ParkingTypeId";
        final String PARKING_TYPE_NAME = "ParkingTypeName";
        final String PARKING_TYPE_COLOR = "ParkingTypeColor";

    }

    public static final ModelLoader LOADER = new ParkingTypesLoader();

    private long id;
    private String name;
    private String color;

    /**
     * Private, so only the loader's loadModel creates instances.
     */
    private ParkingTypes() {
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Expects color to be non-null, since length() is called on it. A six-character value without
     * '#' gets one prepended, and the field is overwritten so later calls skip the check. For
     * example, "FF8800" becomes "#FF8800", while "#FF8800" (seven characters) and "F80" are
     * returned unchanged.
     */
    public String getColor() {

        if (this.color.length() == 6 && !this.color.contains("#")) {
            this.color = "#" + this.color;
        }

        return this.color;
    }

    /**
     * Returns the stored colour exactly as saved, without getColor's '#' handling. It returns null
     * when no row has that id or when the query throws. The id is passed as a bound argument; for
     * example, id 3 with colour "00FF00" yields "00FF00".
     */
    public static String getParkingTypeColorString(long parkingTypeId) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT " + Columns.PARKING_TYPE_COLOR + " FROM " + Columns.TABLE_NAME + " WHERE " + Columns.PARKING_TYPE_ID + "=?", new String[]{String.valueOf(parkingTypeId)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after the return in the try as well, so the cursor is closed on every path.
            cursor.close();
        }

        return null;
    }

    private static final class ParkingTypesLoader extends ModelLoader {

        private ParkingTypesLoader() {

            // Each parser is keyed by the same name it is built with, and that name is also the
            // column created below.
            putParserHelper(Columns.PARKING_TYPE_ID, new JsonLongParser(Columns.PARKING_TYPE_ID));
            putParserHelper(Columns.PARKING_TYPE_NAME, new JsonStringParser(Columns.PARKING_TYPE_NAME));
            putParserHelper(Columns.PARKING_TYPE_COLOR, new JsonStringParser(Columns.PARKING_TYPE_COLOR));

        }

        @Override
        public final String getIdColumnName() {
            return Columns.PARKING_TYPE_ID;
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.PARKING_TYPE;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList(Columns.TABLE_NAME);
        }

        @Override
        public final String getTableName() {
            return Columns.TABLE_NAME;
        }

        @Override
        public final String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(Columns.TABLE_NAME);
            builder.append("(");

            builder.append(Columns.PARKING_TYPE_ID).append(" INTEGER PRIMARY KEY,");
            builder.append(Columns.PARKING_TYPE_NAME).append(" TEXT,");
            builder.append(Columns.PARKING_TYPE_COLOR).append(" TEXT");

            builder.append(")");

            return builder.toString();
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Reads the current row only; the cursor is positioned and closed by the caller.
         */
        @Override
        public final Model loadModel(Cursor cursor) {
            ParkingTypes types = new ParkingTypes();

            types.id = readLong(cursor, Columns.PARKING_TYPE_ID);
            types.name = readString(cursor, Columns.PARKING_TYPE_NAME);
            types.color = readString(cursor, Columns.PARKING_TYPE_COLOR);

            return types;
        }
    }

}
