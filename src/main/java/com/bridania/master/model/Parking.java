/*
 * Holds one parking area read from the Parking table and exposes it through the ProfileModel
 * interface. ParkingLoader, held in LOADER, registers a JSON parser per column in Columns, builds
 * the CREATE TABLE statement, and turns a cursor row into a Parking by reading every column into
 * its fields. There are no setters, so fields are filled only by loadModel or, for the id alone,
 * by the id constructor. The ProfileModel getters for links and address return null, and getAbout
 * reuses the description.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Parking extends Model implements ProfileModel {

    /**
     * Column and JSON key names. TABLE_NAME holds the same text as the private tableName field,
     * and the loader uses that field.
     */
    @SuppressWarnings("unused")
    public interface Columns {
        final String TABLE_NAME = "Parking";

        final String PARKING_ID = "ParkingId";
        final String NAME = "ParkingName";
        final String DESCRIPTION = "ParkingDescription";
        final String LOC_DES = "GeneralLocation";
        final String LAT = "Lat";
        final String LON = "Long";
        final String IS_ACTIVE = "IsActive";
        /**
         * Total number of spaces; the next entry holds the number currently available.
         */
        final String PARKING_SPACES_TOTAL = "NoOfParkingSpaces";
        final String PARKING_SPACES_AVAILABLE = "AvailableNoOfParkingSpaces";
        final String IS_ADA = "IsADA";
        final String STATUS = "ParkingStatus";
        final String TYPE_ID = "ParkingTypeId";
    }

    private long id;
    private long typeId;
    private String name;
    private String description;
    private String location;
    private double lat;
    private double lon;
    private String status;
    private boolean isActive;
    private long spacesTotal;
    private long spacesAvailable;
    private boolean isAda;
    /**
     * The table name the loader uses for creation, lookups and subpackages.
     */
    private static final String tableName = "Parking";

    /**
     * Shared loader; getModelType delegates to it and so yields PARKING.
     */
    public static ModelLoader LOADER = new ParkingLoader();

    public Parking() {

    }

    /**
     * Only the id is set; the text fields stay null, the numbers 0 and the flags false.
     */
    public Parking(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLon() {
        return this.lon;
    }

    public String getStatus() {
        return this.status;
    }

    public long getSpacesAvailable() {
        return this.spacesAvailable;
    }

    public long getSpacesTotal() {
        return this.spacesTotal;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLocation() {
        return this.location;
    }

    public long getTypeId() {
        return this.typeId;
    }

    /**
     * A parking area has no Soundcloud, Spotify, address, social, website or video data. These
     * getters all return null, so profile code must handle null for each of them.
     */
    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getAbout() {
        // The profile's about text is the parking description.
        return getDescription();
    }

    @Override
    public String getType() {
        // Fixed profile type string for every parking record.
        return "parking";
    }

    private static final class ParkingLoader extends ModelLoader {

        protected ParkingLoader() {

            // Each parser is keyed by the same name it is built with, which is also the column
            // created in getSqlCreateString and read in loadModel.
            putParserHelper(Columns.PARKING_ID, new JsonLongParser(Columns.PARKING_ID));
            putParserHelper(Columns.NAME, new JsonStringParser(Columns.NAME));
            putParserHelper(Columns.DESCRIPTION, new JsonStringParser(Columns.DESCRIPTION));
            putParserHelper(Columns.LOC_DES, new JsonStringParser(Columns.LOC_DES));
            putParserHelper(Columns.LAT, new JsonDoubleParser(Columns.LAT));
            putParserHelper(Columns.LON, new JsonDoubleParser(Columns.LON));
            putParserHelper(Columns.IS_ACTIVE, new JsonBooleanParser(Columns.IS_ACTIVE));
            putParserHelper(Columns.PARKING_SPACES_TOTAL, new JsonLongParser(Columns.PARKING_SPACES_TOTAL));
            putParserHelper(Columns.PARKING_SPACES_AVAILABLE, new JsonLongParser(Columns.PARKING_SPACES_AVAILABLE));
            putParserHelper(Columns.IS_ADA, new JsonBooleanParser(Columns.IS_ADA));
            putParserHelper(Columns.STATUS, new JsonStringParser(Columns.STATUS));
            putParserHelper(Columns.TYPE_ID, new JsonLongParser(Columns.TYPE_ID));
        }


        @Override
        public final String getIdColumnName() {
            return Columns.PARKING_ID;
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.PARKING;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList(Parking.tableName);
        }

        @Override
        public final String getTableName() {
            return Parking.tableName;
        }

        /**
         * Lat and Long are REAL columns. IsActive and IsADA are INTEGER columns that readBoolean
         * turns into flags. ParkingTypeId holds the id of a row in the ParkingTypes table.
         */
        @Override
        public final String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(Parking.tableName);
            builder.append("(");

            builder.append(Columns.PARKING_ID).append(" INTEGER PRIMARY KEY,");
            builder.append(Columns.NAME).append(" TEXT,");
            builder.append(Columns.DESCRIPTION).append(" TEXT,");
            builder.append(Columns.LOC_DES).append(" TEXT,");
            builder.append(Columns.LAT).append(" REAL,");
            builder.append(Columns.LON).append(" REAL,");
            builder.append(Columns.IS_ACTIVE).append(" INTEGER,");
            builder.append(Columns.PARKING_SPACES_TOTAL).append(" INTEGER,");
            builder.append(Columns.PARKING_SPACES_AVAILABLE).append(" INTEGER,");
            builder.append(Columns.IS_ADA).append(" INTEGER,");
            builder.append(Columns.STATUS).append(" STRING,");
            builder.append(Columns.TYPE_ID).append(" INTEGER");

            builder.append(")");

            return builder.toString();
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Unlike the other loaders in this package, which return null here, this one throws
            // UnsupportedOperationException on every call.
            throw new UnsupportedOperationException();
        }

        @Override
        public final Model loadModel(Cursor cursor) {
            Parking parking = new Parking();

            parking.id = readLong(cursor, Columns.PARKING_ID);
            parking.name = readString(cursor, Columns.NAME);
            parking.description = readString(cursor, Columns.DESCRIPTION);
            parking.location = readString(cursor, Columns.LOC_DES);
            parking.lat = readDouble(cursor, Columns.LAT);
            parking.lon = readDouble(cursor, Columns.LON);
            parking.isActive = readBoolean(cursor, Columns.IS_ACTIVE);
            parking.spacesTotal = readLong(cursor, Columns.PARKING_SPACES_TOTAL);
            parking.spacesAvailable = readLong(cursor, Columns.PARKING_SPACES_AVAILABLE);
            parking.isAda = readBoolean(cursor, Columns.IS_ADA);
            parking.status = readString(cursor, Columns.STATUS);
            parking.typeId = readLong(cursor, Columns.TYPE_ID);

            return parking;
        }
    }
}
