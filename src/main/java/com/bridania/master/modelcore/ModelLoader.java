package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.bridania.master.database.Database;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public abstract class ModelLoader {

	private static final String TAG = ModelLoader.class.getSimpleName();
	
	protected final Map<String, JsonParser> mParserMap = new HashMap<String,JsonParser>();
	private final ArrayList<String> mFieldNames = new ArrayList<String>();

	protected ModelLoader() {
		this(true);
	}
	
	/**
	 * Loaders built with false do not recognise IsRemoved. In that case the field is skipped as
	 * unknown during parsing.
	 */
	protected ModelLoader(boolean hasIsRemoved) {
		if (hasIsRemoved) {
			putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
		}
	}
	
	/**
	 * Get the model type served by this loader
	 * @return the loader type
	 */
	public abstract Model.ModelType getModelType();
	
	/**
	 * Get the table name for this loader
	 * @return
	 */
	public abstract String getTableName();
	
	/**
	 * Get the id column name for this loader
	 * @return
	 */
	public abstract String getIdColumnName();
	
	/**
	 * Get a SQL CREATE TABLE statement for this loaders model
	 * @return
	 */
	public abstract String getSqlCreateString();
	
	public abstract Collection<String> getSupportedSubpackages();
	
	/**
	 * Get 2D HashMap of sub-tables from data sub-packages
	 * @return 2D HashMap of sub-table names
	 */
	public abstract HashMap<String, HashMap<String, String>> getTableHashMap();
	
	/**
	 * Factory method. Create a POJO representing the current row in the cursor
	 * @param cursor the cursor positioned at the row that defines the state of the POJO
	 * @return a non-null POJO constructed with data from the cursor
	 */
	public abstract Model loadModel(Cursor cursor);
	
	/**
	 * Provide a {@link ModelLoader} instance capable of parsing and writing the provided subpackage to the database.
	 * Returning null will cause the subpackage and all its associated data to be skipped during reading.
	 * 
	 * @param pSubPackageName
	 *            subpackage to supply a loader for
	 * @return a {@link ModelLoader} capable of parsing and persisting POJOs found in the provided subpackage
	 */
	public ModelLoader getSpecificLoader(String pSubPackageName){
		// Root loaders must override this. Returning null makes the import skip that subpackage.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Load a specific model from the data entity
	 * @param type the type of model to load
	 * @param id the id of the model to load
	 * @return a non-null, initialized POJO capable of validating itself.
	 */
	public Model loadModel(Model.ModelType type, long id){
		throw new UnsupportedOperationException();
	}
	
	protected final String readString(Cursor cursor, String field) {
		try {
			return cursor.getString(cursor.getColumnIndex(field));
		} catch (CursorIndexOutOfBoundsException e) {
			// TODO: proper logging
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Every opt variant turns any failure, including a missing column (index -1), into a default:
	 * null, 0, or false.
	 */
	protected final String optString(Cursor cursor, String field) {
		try {
			return readString(cursor, field);
		} catch (Exception e) {
			return null;
		}
	}
	
	protected final float readFloat(Cursor cursor, String field) {
		try {
			return cursor.getFloat(cursor.getColumnIndex(field));
		} catch (CursorIndexOutOfBoundsException e) {
			// TODO: proper logging
			throw new RuntimeException(e);
		}
	}
	
	protected final float optFloat(Cursor cursor, String field){
		try {
			return readFloat(cursor, field);
		} catch (Exception e){
			return 0f;
		}
	}
	
	protected final long readLong(Cursor cursor, String field) {
		try {
			return cursor.getLong(cursor.getColumnIndex(field));
		} catch (CursorIndexOutOfBoundsException e) {
			// TODO: proper logging
			throw new RuntimeException(e);
		}
	}
	
	protected final long optLong(Cursor cursor, String field){
		try {
			return readLong(cursor, field);
		} catch (Exception e){
			return 0l;
		}
	}
	
	protected final boolean readBoolean(Cursor pCursor, String field) {
		try {
			int boolInt = pCursor.getInt(pCursor.getColumnIndex(field));
			if (boolInt == 0) {
				return false;
			}
			if (boolInt == 1) {
				return true;
			}
			// Stored booleans must be 0 or 1. Any other value is an error in readBoolean and false
			// in optBoolean.
			throw new RuntimeException("boolean can only be 0 or 1");
		} catch (CursorIndexOutOfBoundsException e) {
			// TODO: proper logging
			throw new RuntimeException(e);
		}
	}
	
	protected final boolean optBoolean(Cursor cursor, String field) {
		try {
			return readBoolean(cursor, field);
		} catch (Exception e){
			return false;
		}
	}
	
	protected final double readDouble(Cursor cursor, String field) {
		try {
			return cursor.getDouble(cursor.getColumnIndex(field));
		} catch (CursorIndexOutOfBoundsException e) {
			// TODO: proper logging
			throw new RuntimeException(e);
		}
	}
	
	protected final double optDouble(Cursor cursor, String field) {
		try {
			return readDouble(cursor, field);
		} catch (Exception e){
			return 0d;
		}
	}
	
	protected final int readInt(Cursor cursor, String field) {
		try {
			return cursor.getInt(cursor.getColumnIndex(field));
		} catch (CursorIndexOutOfBoundsException e) {
			// TODO: proper logging
			throw new RuntimeException(e);
		}
	}
	
	protected final int optInt(Cursor cursor, String field) {
		try {
			return readInt(cursor, field);
		} catch (Exception e){
			return 0;
		}
	}

	//TODO: (CodeQuality)clean up this method.  There are not a lot of code tricks that will make this look pretty, plain hacky/ugly stuff really
	public void persistData(String pTableName, String pIdColumnName, ContentValues values, Database pDatabaseHelper) {

		// Unlike the ModelCore version, this one requires IsRemoved and the id to be present for
		// tables other than the overlay tables. A missing key makes the unboxing throw.
		final boolean isRemoved = (pTableName.equals("ImageOverlays") || pTableName.equals("ColorOverlays")) ? false : values.getAsBoolean("IsRemoved");
		values.remove("IsRemoved");

		final long id = values.getAsLong(pIdColumnName);
		final String whereClause = pIdColumnName + "= ?";
		
		final Cursor cursor = pDatabaseHelper.rawQuery("SELECT * FROM " + pTableName + " WHERE " + whereClause, new String[] { String.valueOf(id) });

		final boolean shouldUpdate;
		
		try {
			shouldUpdate = cursor.moveToFirst();
		} finally {
			cursor.close();
		}

		if (shouldUpdate) {

			if (isRemoved) {
				pDatabaseHelper.delete(pTableName, whereClause, new String[] { String.valueOf(id) });
			} else {
				pDatabaseHelper.update(pTableName, values, pIdColumnName + "=" + id);
			}

		} else {

			if (!isRemoved) {
				pDatabaseHelper.insert(pTableName, values);
			}
		}
	}
	
	public ContentValues parseModel(JsonReader reader, ModelLoader rootLoader, Database db) throws IOException {
		final Set<String> unknownFields = new HashSet<String>();
		final ContentValues values = new ContentValues();
		
		try {
			reader.beginObject();
			if (this instanceof POI.POILoader) {
				MapPinAddress.PARENT_ID = null;
			} else if (this instanceof Stage.StageLoader) {
				StageAddress.PARENT_ID = null;
			}
			
			while (reader.hasNext()) {

				final String name = reader.nextName();
				

				// Nested overlay arrays are written to their own tables as they are read, keyed by
				// FilterOverlayId, before the parent record's values are returned and stored.
				if (name.equals("ImageOverlays") || name.equals("ColorOverlays")) {
					reader.beginArray();
					while (reader.hasNext()) {

						final ModelLoader innerLoader = rootLoader.getSpecificLoader(name);
						if (innerLoader == null) {
							reader.skipValue();
							continue;
						}
						final ContentValues innerValues = innerLoader.parseModel(reader, rootLoader, db);
						persistData(name, "FilterOverlayId", innerValues, db);
					}
					reader.endArray();

				} else if(name.equals("MapPinAddress")){
					final JsonToken peek = reader.peek();
					if (peek == null || "null".equalsIgnoreCase(peek.name())){
						reader.skipValue();
					} else if(peek == JsonToken.BEGIN_OBJECT){
						//we have a map pin address
						final ContentValues innerValues = rootLoader.getSpecificLoader(name).parseModel(reader, rootLoader, db);
						// The parent id is a static set from this POI's MapPinId field and cleared
						// when each POI object starts, so an address read before MapPinId keeps
						// its own MapPinId.
						if (MapPinAddress.PARENT_ID != null){
							innerValues.put("MapPinId", MapPinAddress.PARENT_ID);
						}
						persistData("MapPinAddress", "AddressId", innerValues, db);
					}
				} else if (name.equals("Address")){
					final JsonToken peek = reader.peek();
					if (peek == null || "null".equalsIgnoreCase(peek.name())){
						reader.skipValue();
					} else if(peek == JsonToken.BEGIN_OBJECT){
						final ContentValues innerValues = rootLoader.getSpecificLoader(name).parseModel(reader, rootLoader, db);
						// As with MapPinAddress, the Stage id is cleared when each stage object
						// starts, so an address read before StageId keeps its own StageId.
						if (StageAddress.PARENT_ID != null){
							innerValues.put("StageId", StageAddress.PARENT_ID);
						}
						persistData("Address", "AddressId", innerValues, db);
					}
				} else {
					final JsonParser parser = mParserMap.get(name);
					if (parser == null) {
						unknownFields.add(name);
						reader.skipValue();
					} else {
						// A field that fails to parse is left out of the values and the rest of
						// the object is still read, but the reader may be left in the middle of
						// that field.
						try {
							parser.parse(reader, values);
							if((this instanceof POI.POILoader) && name.equalsIgnoreCase("MapPinId")){
								MapPinAddress.PARENT_ID = values.getAsLong("MapPinId");
							} else if((this instanceof Stage.StageLoader) && name.equalsIgnoreCase("StageId")){
								StageAddress.PARENT_ID = values.getAsLong("StageId");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The list of unknown names is built here but never sent anywhere.
			if (!unknownFields.isEmpty()) {
				final StringBuilder builder = new StringBuilder();
				builder.append("Unknown field names: ");
				for (String fieldName : unknownFields) {
					builder.append(fieldName);
					builder.append(" ");
				}
			}

			reader.endObject();
			
		} catch (Exception e) {
			// An IOException from the reader is wrapped, so callers receive an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}
		
		return values;
	}

	/**
	 * A json parser that can be registered with a ModelLoader to parse and store values from a JsonReader
	 */
	public static interface JsonParser {
		
		/**
		 * Parse the next element in the json payload represented by the current state of reader.<br>
		 * The parser may optionally provide special error handling or data manipulation - for example 
		 * if only a tag is expected the parser may choose to consume the tag, ignore the array and 
		 * throw an exception. Alternatively the parser may have a specific data type its expecting -
		 * in this case the parser may throw an exception if the wrong data type is provided, even if
		 * there is a possible member coercion.
		 * 
		 * @param reader the reader positioned at the beginning of the element to parse
		 * @param values the ContentValues into which the parsed element should be stored
		 * @throws IOException thrown if the reader encounters an error
		 */
		public void parse(JsonReader reader, ContentValues values) throws IOException;
	}
	
	/**
	 * Re-registering a field replaces its parser but keeps its original place in the field-name
	 * order.
	 */
	public final void putParserHelper(String fieldName, JsonParser parser) {
		if (!mFieldNames.contains(fieldName)) {
			mFieldNames.add(fieldName);
		}
		mParserMap.put(fieldName, parser);
	}
	
	public final ArrayList<String> getFieldNames() {
		return mFieldNames;
	}
	
	public static class JsonBooleanParser implements JsonParser {
		
		private final String mKey;
		
		public JsonBooleanParser(String key) {
			mKey = key;
		}

		@Override
		public void parse(JsonReader reader, ContentValues values) throws IOException {
			boolean value;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				value = false;
			} else {
				value = reader.nextBoolean();
			}
			
			values.put(mKey, value);
		}
	}
	
	public static class JsonLongParser implements JsonParser {

		private final String mKey;

		public JsonLongParser(String key) {
			mKey = key;
		}
		
		@Override
		public void parse(JsonReader reader, ContentValues values) throws IOException {
			long value;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				value = 0l;
			} else {
				value = reader.nextLong();
			}
			
			values.put(mKey, value);
		}
	}
	
	public static class JsonStringParser implements JsonParser {
		
		private final String mKey;
		
		public JsonStringParser(String key) {
			mKey = key;
		}

		@Override
		public void parse(JsonReader reader, ContentValues values) throws IOException {
			String value = null;
			if (reader.peek() != JsonToken.NULL) {
				value = reader.nextString();
			}
			
			// A null token is read only in this branch, so the reader always moves past the value
			// and a null value is stored as SQL NULL.
			if (value == null) {
				reader.nextNull();
			}
			
			values.put(mKey, value);
		}
	}
	
	public static class JsonStringArrayParser implements JsonParser {

		private final String mKey;

		public JsonStringArrayParser(String key) {
			mKey = key;
		}
		
		@Override
		public void parse(JsonReader reader, ContentValues values) throws IOException {
			
			final JSONArray array = new JSONArray();
			
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();			
			} else {
				reader.beginArray();
				while (reader.hasNext()) {
					array.put(reader.nextString());
				}
				reader.endArray();
			}
			
			// A null array is stored as the text "[]", so a null and an empty array look the same
			// in the database.
			values.put(mKey, array.toString());
		}
	}
	
	public static class JsonDoubleParser implements JsonParser {
			
			private final String mKey;
			
			public JsonDoubleParser(String key) {
				mKey = key;
			}

			@Override
			public void parse(JsonReader reader, ContentValues values) throws IOException {
				double value;
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
					value = 0.0;
				} else {
					value = reader.nextDouble();
				}
				
				values.put(mKey, value);
			}
		}
	
	public static class JsonDoubleStringParser implements JsonParser {

		private final String mKey;

		public JsonDoubleStringParser(String key) {
			mKey = key;
		}
		
		@Override
		public void parse(JsonReader reader, ContentValues values) throws IOException {
			String value;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				value = "0";
			} else {
				// Numbers are kept as text. For example, 12 is stored as "12.0", and null as "0".
				value = Double.toString(reader.nextDouble());
			}
			
			values.put(mKey, value);
		}
	}
}
