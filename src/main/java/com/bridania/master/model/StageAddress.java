/*
 * Maps one stage address between three forms: a JSON object read by the constructor, a database
 * row read by StageAddressLoader.loadModel, and a ContentValues row built by getContentValues. The
 * static LOADER holds the table name, the id column and the CREATE statement, and getTableName
 * defers to it, so the table name is defined once. Each of the eighteen data fields shares its
 * column name with a KEY_ constant. createAddressLine1 and createAddressLine2 turn the stored
 * parts into two display lines. All state is per instance, apart from the static constants and the
 * loader.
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

public class StageAddress extends Model implements FestModel {
	public static final String KEY_OBJECT_NAME = "Address";
	public static Long PARENT_ID;
	public static final String KEY_AddDate = "AddDate";
	public static final String KEY_Address1 = "Address1";
	public static final String KEY_Address2 = "Address2";
	public static final String KEY_Address3 = "Address3";
	public static final String KEY_AddressId = "AddressId";
	public static final String KEY_AddressName = "AddressName";
	public static final String KEY_City = "City";
	public static final String KEY_CountryAbbr = "CountryAbbr";
	public static final String KEY_CountryId = "CountryId";
	public static final String KEY_CountryName = "CountryName";
	public static final String KEY_IsRemoved = "IsRemoved";
	public static final String KEY_Lat = "Lat";
	public static final String KEY_Long = "Long";
	public static final String KEY_StageId = "StageId";
	public static final String KEY_StateAbbr = "StateAbbr";
	public static final String KEY_StateId = "StateId";
	public static final String KEY_StateName = "StateName";
	public static final String KEY_Zip = "Zip";
	public static final String KEY_ExtraA = "ExtraA";
	public static final String KEY_ExtraB = "ExtraB";
	public static final String KEY_ExtraC = "ExtraC";
	public static final String KEY_TABLE_NAME = "Address";
	private String address1;
	private String address2;
	private String address3;
	/**
	 * Primary key of the row, and also the value getId returns.
	 */
	private long addressId;
	private String addressName;
	private String city;
	private String countryAbbr;
	private long countryId;
	private String countryName;
	private boolean isRemoved;
	private double lat;
	/**
	 * Named lon because long is a Java keyword; the column and the accessors still use Long.
	 */
	private double lon;
	private long stageId;
	private String stateAbbr;
	private long stateId;
	private String stateName;
	private String zip;
	
	private long addDate;


    /**
     * One shared loader for the class; getTableName on each instance reads from it.
     */
    public static final ModelLoader LOADER = new StageAddressLoader();

	
	/**
	 * Leaves every field at its Java default (null, 0 or false); loadModel fills the fields in
	 * directly afterwards.
	 */
	public StageAddress(){		
	}
	
	/**
	 * Reads fields in a fixed order. A missing key makes getLong or getString throw, and the catch
	 * below stops at that point: fields read earlier are kept and later ones keep their defaults.
	 * stageId is not read here, so it stays 0 unless setStageId is called.
	 */
	public StageAddress(JSONObject obj){
		
		try {
            this.addressId = obj.getLong(KEY_AddressId);
            this.addressName = obj.getString(KEY_AddressName);
            this.address1 = obj.getString(KEY_Address1);
            this.address2 = obj.getString(KEY_Address2);
            this.address3 = obj.getString(KEY_Address3);
            this.city = obj.getString(KEY_City);
            this.zip = obj.getString(KEY_Zip);
            this.stateId = obj.getLong(KEY_StateId);
            this.stateAbbr = obj.getString(KEY_StateAbbr);
            this.stateName = obj.getString(KEY_StateName);
            this.countryId = obj.getLong(KEY_CountryId);
            this.countryAbbr = obj.getString(KEY_CountryAbbr);
            this.countryName = obj.getString(KEY_CountryName);

            // isNull is true both for an absent key and for a JSON null, so these four optional
            // fields fall back to 0 or false instead of throwing.
            if (!obj.isNull(KEY_Lat)) {
                this.lat = obj.getDouble(KEY_Lat);
            }else{
            	this.lat = 0;
            }

            if (!obj.isNull(KEY_Long)) {
                this.lon = obj.getDouble(KEY_Long);
            }else{
            	this.lon = 0;
            }
            if (!obj.isNull(KEY_IsRemoved)) {
            	this.isRemoved = obj.getBoolean(KEY_IsRemoved);
            }else{
            	this.isRemoved = false;
            }

            if (!obj.isNull(KEY_AddDate)) {
                this.addDate = obj.getLong(KEY_AddDate);
            }else{
            	this.addDate = 0;
            }


            
		} catch (Exception e) {
            e.printStackTrace();
        }
        
	}
	@Override
	public long getId(){
		return this.addressId;
	}

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    /**
     * Nested checks: address2 is added only after address1, and address3 only after both. For
     * example, address1 "12 Main St", address2 null and address3 "Gate B" give "12 Main St". A
     * null address1 gives "". An empty but non-null part still adds a ", " separator.
     */
    public String createAddressLine1(){
		
		String address = "";
		
		if(this.address1 != null){
			address += this.address1;
			if(this.address2 != null){
				address += ", " + this.address2;
				if(this.address3 != null){
					address += ", " + this.address3;
				}
			}
		}
		
		return address;
	}
	
	/**
	 * Each part is checked on its own and uses stateName, not stateAbbr. For example, "Dayton",
	 * "Ohio" and "45402" give "Dayton, Ohio 45402". With city null and stateName "Ohio", the
	 * result starts with ", Ohio".
	 */
	public String createAddressLine2(){
		String address = "";
		
		if(this.city != null){
			address += this.city;
		}
		if(this.stateName != null){
			address += ", " + this.stateName;
		}
		if(this.zip != null){
			address += " " + this.zip;
		}

		
		return address;
	}
	
	@Override
	public String getTableName() {
		return LOADER.getTableName();
	}
    /**
     * Registers, under each JSON key, a parser object named for the value kind (long, string,
     * double or boolean), then supplies the table schema and turns cursor rows into StageAddress
     * objects.
     */
    public static class StageAddressLoader extends ModelLoader {

        public StageAddressLoader() {
            this.putParserHelper(KEY_StageId, new JsonLongParser(KEY_StageId));
            this.putParserHelper(KEY_AddressId, new JsonLongParser(KEY_AddressId));
            this.putParserHelper(KEY_AddressName, new JsonStringParser(KEY_AddressName));
            this.putParserHelper(KEY_Address1, new JsonStringParser(KEY_Address1));
            this.putParserHelper(KEY_Address2, new JsonStringParser(KEY_Address2));
            this.putParserHelper(KEY_Address3, new JsonStringParser(KEY_Address3));
            this.putParserHelper(KEY_City, new JsonStringParser(KEY_City));
            this.putParserHelper(KEY_Zip, new JsonStringParser(KEY_Zip));
            this.putParserHelper(KEY_StateId, new JsonLongParser(KEY_StateId));
            this.putParserHelper(KEY_StateAbbr, new JsonStringParser(KEY_StateAbbr));
            this.putParserHelper(KEY_StateName, new JsonStringParser(KEY_StateName));
            this.putParserHelper(KEY_CountryId, new JsonLongParser(KEY_CountryId));
            this.putParserHelper(KEY_CountryAbbr, new JsonStringParser(KEY_CountryAbbr));
            this.putParserHelper(KEY_CountryName, new JsonStringParser(KEY_CountryName));
            this.putParserHelper(KEY_Lat, new JsonDoubleParser(KEY_Lat));
            this.putParserHelper(KEY_Long, new JsonDoubleParser(KEY_Long));
            this.putParserHelper(KEY_IsRemoved, new JsonBooleanParser(KEY_IsRemoved));
            this.putParserHelper(KEY_AddDate, new JsonLongParser(KEY_AddDate));
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName(){
            return KEY_AddressId;
        }

        @Override
        public String getSqlCreateString() {
            // Builds "CREATE TABLE IF NOT EXISTS Address(AddressId INTEGER PRIMARY KEY,StageId
            // INTEGER,...,ExtraC TEXT)". Lat and Long are REAL, IsRemoved is stored as INTEGER,
            // and the three Extra columns come at the end.
            return "CREATE TABLE IF NOT EXISTS "
                    + getTableName()
                    + "("
                    + getIdColumnName() + " INTEGER PRIMARY KEY,"
                    + KEY_StageId + " INTEGER,"
                    + KEY_AddressName + " TEXT,"
                    + KEY_Address1 + " TEXT,"
                    + KEY_Address2 + " TEXT,"
                    + KEY_Address3 + " TEXT,"
                    + KEY_City + " TEXT,"
                    + KEY_Zip + " TEXT,"
                    + KEY_StateId + " INTEGER,"
                    + KEY_StateAbbr + " TEXT,"
                    + KEY_StateName + " TEXT,"
                    + KEY_CountryId + " INTEGER,"
                    + KEY_CountryAbbr + " TEXT,"
                    + KEY_CountryName + " TEXT,"
                    + KEY_Lat + " REAL,"
                    + KEY_Long + " REAL,"
                    + KEY_IsRemoved + " INTEGER,"
                    + KEY_AddDate + " INTEGER,"
                    + KEY_ExtraA + " INTEGER,"
                    + KEY_ExtraB + " INTEGER,"
                    + KEY_ExtraC + " TEXT"
                    + ")";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE_ADDRESS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The only subpackage name listed is the object name "Address", which happens to equal
            // the table name.
            return Arrays.asList(KEY_OBJECT_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            StageAddress model = new StageAddress();
            model.stageId = this.readLong(cursor, KEY_StageId);
            model.addressId = this.readLong(cursor, KEY_AddressId);
            model.addressName = this.readString(cursor, KEY_AddressName);
            model.address1 = this.readString(cursor, KEY_Address1);
            model.address2 = this.readString(cursor, KEY_Address2);
            model.address3 = this.readString(cursor, KEY_Address3);
            model.city = this.readString(cursor, KEY_City);
            model.zip = this.readString(cursor, KEY_Zip);
            model.stateId = this.readLong(cursor, KEY_StateId);
            model.stateAbbr = this.readString(cursor, KEY_StateAbbr);
            model.stateName = this.readString(cursor, KEY_StateName);
            model.countryId = this.readLong(cursor, KEY_CountryId);
            model.countryAbbr = this.readString(cursor, KEY_CountryAbbr);
            model.countryName = this.readString(cursor, KEY_CountryName);
            model.lat = this.readDouble(cursor, KEY_Lat);
            model.lon = this.readDouble(cursor, KEY_Long);
            model.isRemoved = this.readBoolean(cursor, KEY_IsRemoved);
            model.addDate = this.readLong(cursor, KEY_AddDate);
            return model;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table hash map is provided for this model.
            return null;
        }
    }


	
	@Override
	public ContentValues getContentValues(ContentValues vals){

		vals.put(KEY_AddDate, addDate);
		vals.put(KEY_Address1, address1);
		vals.put(KEY_Address2, address2);
		vals.put(KEY_Address3, address3);
		vals.put(KEY_AddressId, addressId);
		vals.put(KEY_AddressName, addressName);
		vals.put(KEY_City, city);
		vals.put(KEY_CountryAbbr, countryAbbr);
		vals.put(KEY_CountryId, countryId);
		vals.put(KEY_CountryName, countryName);
		vals.put(KEY_IsRemoved, isRemoved);
		vals.put(KEY_Lat, lat);
		vals.put(KEY_Long, lon);
		vals.put(KEY_StageId, stageId);
		vals.put(KEY_StateAbbr, stateAbbr);
		vals.put(KEY_StateId, stateId);
		vals.put(KEY_StateName, stateName);
		vals.put(KEY_Zip, zip);		
		
		return vals;
		
	}
	public long getStageId() {
		return stageId;
	}
	public void setStageId(long stageId) {
		this.stageId = stageId;
	}
	public long getAddressId() {
		return addressId;
	}
	public void setAddressId(long addressId) {
		this.addressId = addressId;
	}
	public String getAddressName() {
		return addressName;
	}
	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getAddress3() {
		return address3;
	}
	public void setAddress3(String address3) {
		this.address3 = address3;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public long getStateId() {
		return stateId;
	}
	public void setStateId(long stateId) {
		this.stateId = stateId;
	}
	public String getStateAbbr() {
		return stateAbbr;
	}
	public void setStateAbbr(String stateAbbr) {
		this.stateAbbr = stateAbbr;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public long getCountryId() {
		return countryId;
	}
	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}
	public String getCountryAbbr() {
		return countryAbbr;
	}
	public void setCountryAbbr(String countryAbbr) {
		this.countryAbbr = countryAbbr;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	/**
	 * Returns the longitude held in the lon field.
	 */
	public double getLong() {
		return lon;
	}
	public void setLong(double lon) {
		this.lon = lon;
	}
	public boolean isIsRemoved() {
		return isRemoved;
	}
	public void setIsRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}
	public long getAddDate() {
		return addDate;
	}
	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}

	@Override
	public String getModelName() {
		return "StageAddress";
	}

}
