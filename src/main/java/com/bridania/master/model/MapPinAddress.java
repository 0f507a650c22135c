/*
 * Holds a postal address with coordinates, tied to a map pin, and converts it between JSON, SQLite
 * rows and ContentValues. The JSON constructor fills fields from an API object, and
 * getContentValues writes every field under its column name. The nested loader creates the
 * MapPinAddress table, registers a parser for each key and rebuilds objects from cursor rows
 * through the public setters. The KEY_ constants are shared by all three paths, so a key renamed
 * in one place changes the JSON key and the column together.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class MapPinAddress extends Model implements FestModel {


    /**
     * Primary key of the table and the value getId returns.
     */
    private long addressId;
    /**
     * Link to the owning map pin; loadModel and setMapPinId fill it, but the JSON constructor does
     * not.
     */
    private long mapPinId;
    private String addressName;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String zip;
    private String stateAbbr;
    /**
     * The JSON constructor stores 0 here when the key is missing or null.
     */
    private double lat;
    private double longitude;
    private boolean isRemoved;


	/**
	 * KEY_OBJECT_NAME and KEY_TABLE_NAME hold the same text; the first serves as the model and
	 * subpackage name, the second as the table name.
	 */
	public static final String KEY_OBJECT_NAME = "MapPinAddress";
    public static final String KEY_TABLE_NAME = "MapPinAddress";
    public static final String KEY_Address1 = "Address1";
	public static final String KEY_Address2 = "Address2";
	public static final String KEY_Address3 = "Address3";
	public static final String KEY_AddressId = "AddressId";
	public static final String KEY_AddressName = "AddressName";
	public static final String KEY_City = "City";
	public static final String KEY_IsRemoved = "IsRemoved";
	public static final String KEY_Lat = "Lat";
	public static final String KEY_Long = "Long";
	public static final String KEY_MapPinId = "MapPinId";
	public static final String KEY_StateAbbr = "StateAbbr";
	public static final String KEY_Zip = "Zip";

    public static final ModelLoader LOADER = new MapPinAddressLoader();

    public static Long PARENT_ID;


    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ADDRESS;
    }

    @Override
    public long getId() {
        return addressId;
    }

    /**
     * Delegates to the loader so that the table name is defined in one place.
     */
    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    public MapPinAddress(){

    }

    /**
     * Reads keys in order with org.json getters. If a key read with getLong or getString is
     * missing, the exception is caught and printed, and that field and every later one keep their
     * defaults; for example, a missing City leaves city, zip and stateAbbr null, lat and longitude
     * 0 and isRemoved false.
     */
    public MapPinAddress(JSONObject object){
        try {
            this.addressId = object.getLong(KEY_AddressId);
            this.addressName = object.getString(KEY_AddressName);
            this.address1 = object.getString(KEY_Address1);
            this.address2 = object.getString(KEY_Address2);
            this.address3 = object.getString(KEY_Address3);
            this.city = object.getString(KEY_City);
            this.zip = object.getString(KEY_Zip);
            this.stateAbbr = object.getString(KEY_StateAbbr);

            // isNull is true both for a missing key and for a JSON null, so either case gives 0
            // without reaching getDouble.
            if(object.isNull(KEY_Lat)){
                this.lat = 0;
            } else {
                this.lat = object.getDouble(KEY_Lat);
            }

            if(object.isNull(KEY_Long)){
                this.longitude = 0;
            } else {
                this.longitude = object.getDouble(KEY_Long);
            }

            // A missing or null IsRemoved defaults to false.
            if(object.isNull(KEY_IsRemoved)) {
                this.isRemoved = false;
            } else {
                this.isRemoved = object.getBoolean(KEY_IsRemoved);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts all twelve fields into the given values under their KEY_ column names and returns that
     * object; these are the same names the loader's CREATE statement and loadModel use.
     */
    @Override
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_Address1, address1);
        values.put(KEY_Address2, address2);
        values.put(KEY_Address3, address3);
        values.put(KEY_AddressId, addressId);
        values.put(KEY_AddressName, addressName);
        values.put(KEY_City, city);
        values.put(KEY_IsRemoved, isRemoved);
        values.put(KEY_Lat, lat);
        values.put(KEY_Long, longitude);
        values.put(KEY_MapPinId, mapPinId);
        values.put(KEY_StateAbbr, stateAbbr);
        values.put(KEY_Zip, zip);
        return values;
    }

    public long getAddressId() {
		return this.addressId;
	}

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public long getMapPinId() {
		return this.mapPinId;
	}

    public void setMapPinId(long mapPinId) {
        this.mapPinId = mapPinId;
    }

    public String getAddressName() {
		return this.addressName;
	}

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddress1() {
		return this.address1;
	}

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
		return this.address2;
	}

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
		return this.address3;
	}

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
		return this.city;
	}

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
		return this.zip;
	}

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getStateAbbr() {
		return this.stateAbbr;
	}

    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }

    public double getLat() {
		return this.lat;
	}

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Named after the KEY_Long column; it returns the longitude as a double.
     */
    public double getLong() {
		return this.longitude;
	}

    public void setLong(double longitude) {
        this.longitude = longitude;
    }

    public boolean isIsRemoved() {
		return this.isRemoved;
	}

    public void setIsRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    @Override
    public String getModelName() {
        return KEY_OBJECT_NAME;
    }

    private static final class MapPinAddressLoader extends ModelLoader {

        public MapPinAddressLoader() {
            // Registers a parser for each key with the type its column uses: longs for the two
            // ids, strings for the text fields, doubles for the coordinates and a boolean parser
            // for IsRemoved.
            putParserHelper(KEY_AddressId, new JsonLongParser(KEY_AddressId));
            putParserHelper(KEY_MapPinId, new JsonLongParser(KEY_MapPinId));
            putParserHelper(KEY_AddressName, new JsonStringParser(KEY_AddressName));
            putParserHelper(KEY_Address1, new JsonStringParser(KEY_Address1));
            putParserHelper(KEY_Address2, new JsonStringParser(KEY_Address2));
            putParserHelper(KEY_Address3, new JsonStringParser(KEY_Address3));
            putParserHelper(KEY_City, new JsonStringParser(KEY_City));
            putParserHelper(KEY_Zip, new JsonStringParser(KEY_Zip));
            putParserHelper(KEY_StateAbbr, new JsonStringParser(KEY_StateAbbr));
            putParserHelper(KEY_Lat, new JsonDoubleParser(KEY_Lat));
            putParserHelper(KEY_Long, new JsonDoubleParser(KEY_Long));
            putParserHelper(KEY_IsRemoved, new JsonBooleanParser(KEY_IsRemoved));

        }

        @Override
        public final String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public final String getIdColumnName() {
            return KEY_AddressId;
        }

        @Override
        public final String getSqlCreateString() {
            // AddressId, as INTEGER PRIMARY KEY, aliases the SQLite rowid. Lat and Long are REAL,
            // and IsRemoved is an INTEGER holding the flag.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" + getIdColumnName()+" INTEGER PRIMARY KEY,"
                                + KEY_MapPinId+" INTEGER,"

								+ KEY_AddressName+" TEXT,"
								+ KEY_Address1+" TEXT,"
								+ KEY_Address2+" TEXT,"
								+ KEY_Address3+" TEXT,"
								+ KEY_City+" TEXT,"
								+ KEY_Zip+" TEXT,"
								+ KEY_StateAbbr+" TEXT,"
								+ KEY_Lat+" REAL,"
								+ KEY_Long+" REAL,"
								+ KEY_IsRemoved+" INTEGER)";
        }

		@Override
        public final Collection<String> getSupportedSubpackages() {
            // Returns KEY_OBJECT_NAME rather than the table constant; both hold the same string.
            return Arrays.asList(KEY_OBJECT_NAME);
		}


		@Override
        public final ModelType getModelType(){
			return ModelType.MAP_PIN_ADDRESS;
		}

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;

        }

        @Override
        public final Model loadModel(Cursor c) {
            // Goes through the public setters, so all twelve fields are restored from the current
            // row, including mapPinId, which the JSON constructor does not read.
            MapPinAddress obj = new MapPinAddress();
            obj.setAddressId(readLong(c, KEY_AddressId));
            obj.setMapPinId(readLong(c, KEY_MapPinId));

            obj.setAddressName(readString(c, KEY_AddressName));
            obj.setAddress1(readString(c, KEY_Address1));
            obj.setAddress2(readString(c, KEY_Address2));
            obj.setAddress3(readString(c, KEY_Address3));
            obj.setCity(readString(c, KEY_City));
            obj.setZip(readString(c, KEY_Zip));
            obj.setStateAbbr(readString(c, KEY_StateAbbr));
            obj.setLat(readDouble(c, KEY_Lat));
            obj.setLong(readDouble(c, KEY_Long));
            obj.setIsRemoved(readBoolean(c, KEY_IsRemoved));

            return obj;
        }
    }
}
