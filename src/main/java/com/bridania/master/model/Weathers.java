/*
 * Holds one stored weather record, with the epoch value serving as its id. The nested loader
 * registers a typed JSON parser for each column, supplies the table name, id column and create
 * statement, and builds instances from a Cursor by filling the private fields directly. Because
 * getId returns the epoch, the base class's equals and hashCode treat two records with the same
 * epoch as the same weather entry. The only instance of the loader is the shared LOADER constant.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Weathers extends Model {

	public static final String KEY_TABLE_NAME = "Weathers";

	public static final String KEY_CONDITIONS = "Conditions";
	public static final String KEY_CURRENT_TEMP = "CurrentTemp";
	public static final String KEY_CURRENT_TIME_HOUR = "CurrentTimeHour";
	public static final String KEY_CURRENT_TIME_MINUTE = "CurrentTimeMinute";
	public static final String KEY_EPOCH = "Epoch";
	public static final String KEY_HIGH_FAHRENHEIGHT = "HighFahrenheit";
	public static final String KEY_ICON = "Icon";
	public static final String KEY_LOW_FAHRENHEIGHT = "LowFahrenheit";
	public static final String KEY_POP = "Pop";
	public static final String KEY_SUNRISE_HOUR = "SunriseHour";
	public static final String KEY_SUNRISE_MINUTE = "SunriseMinute";
	public static final String KEY_SUNSET_HOUR = "SunsetHour";
	public static final String KEY_SUNSET_MINUTE = "SunsetMinute";
	public static final String KEY_CITY = "City";

	private String conditions;
	/**
	 * This is the only numeric field that is a boxed Double rather than a long, which matches the
	 * readDouble call in loadModel and the DOUBLE column type in the schema.
	 */
	private Double currentTemp;
	private long currentTimeHour;
	private long currentTimeMinute;
	private long epoch;
	private long highFahrenheit;
	private String icon;
	private long lowFahrenheit;
	private long pop;
	private long sunriseHour;
	private long sunriseMinute;
	private long sunsetHour;
	private long sunsetMinute;
	private String city;

	/**
	 * Returning epoch makes it the identity for Model.equals and Model.hashCode, consistent with
	 * the loader's id column and the primary key in the create statement.
	 */
	@Override
	public long getId() {
		return epoch;
	}
	public String getConditions() {
		return conditions;
	}
	public Double getCurrentTemp() {
		return currentTemp;
	}
	public long getCurrentTimeHour() {
		return currentTimeHour;
	}
	public long getCurrentTimeMinute() {
		return currentTimeMinute;
	}
	public long getEpoch() {
		return epoch;
	}
	public long getHighFahrenheit() {
		return highFahrenheit;
	}
	public long getLowFahrenheit() {
		return lowFahrenheit;
	}
	public String getIcon() {
		return icon;
	}
    public long getPop() {
		return pop;
	}
	public long getSunriseHour() {
		return sunriseHour;
	}
	public long getSunriseMinute() {
		return sunriseMinute;
	}
	public long getSunsetMinute() {
		return sunsetMinute;
	}
	public long getSunsetHour() {
		return sunsetHour;
	}
	public String getCity() {
		return city;
	}

	public static void dropDBTable(Database database) {
        // The literal table name has the same text as KEY_TABLE_NAME, so the call targets the
        // table that getSqlCreateString creates.
        database.delete("Weathers", null);
	}

	/**
	 * The private constructor means LOADER is the only instance, so the parser registrations below
	 * run once, when the class is initialised.
	 */
	private static final class WeathersLoader extends ModelLoader {

		private WeathersLoader() {

			// Each column key is used both as the map key and as the parser's field name, and the
			// parser type matches the read call in loadModel and the column type in the schema.
			// Adding a column means updating all three places and the field.
			putParserHelper(KEY_EPOCH, new JsonLongParser(KEY_EPOCH));
			putParserHelper(KEY_CONDITIONS, new JsonStringParser(KEY_CONDITIONS));
			putParserHelper(KEY_CURRENT_TEMP, new JsonDoubleParser(KEY_CURRENT_TEMP));
			putParserHelper(KEY_CURRENT_TIME_HOUR, new JsonLongParser(KEY_CURRENT_TIME_HOUR));
			putParserHelper(KEY_CURRENT_TIME_MINUTE, new JsonLongParser(KEY_CURRENT_TIME_MINUTE));
			putParserHelper(KEY_HIGH_FAHRENHEIGHT, new JsonLongParser(KEY_HIGH_FAHRENHEIGHT));
			putParserHelper(KEY_ICON, new JsonStringParser(KEY_ICON));
			putParserHelper(KEY_LOW_FAHRENHEIGHT, new JsonLongParser(KEY_LOW_FAHRENHEIGHT));
			putParserHelper(KEY_POP, new JsonLongParser(KEY_POP));
			putParserHelper(KEY_SUNRISE_HOUR, new JsonLongParser(KEY_SUNRISE_HOUR));
			putParserHelper(KEY_SUNRISE_MINUTE, new JsonLongParser(KEY_SUNRISE_MINUTE));
			putParserHelper(KEY_SUNSET_HOUR, new JsonLongParser(KEY_SUNSET_HOUR));
			putParserHelper(KEY_SUNSET_MINUTE, new JsonLongParser(KEY_SUNSET_MINUTE));
			putParserHelper(KEY_CITY, new JsonStringParser(KEY_CITY));
		}

		@Override
		public ModelType getModelType() {
			return ModelType.WEATHERS;
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			// The epoch is also the INTEGER PRIMARY KEY in getSqlCreateString, so each epoch value
			// can appear in only one row.
			return KEY_EPOCH;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// This has the same text as the table name and is the only subpackage this loader
			// reports.
			return Arrays.asList("Weathers");
		}

		@Override
		public Model loadModel(Cursor cursor) {
			// Each field is read from the cursor's current row, so the caller must position the
			// cursor before calling this. Every read uses the same column constants as the schema.
			Weathers weather = new Weathers();
			weather.epoch = readLong(cursor, KEY_EPOCH);
			weather.conditions = readString(cursor, KEY_CONDITIONS);
			weather.currentTemp = readDouble(cursor, KEY_CURRENT_TEMP);
			weather.currentTimeHour = readLong(cursor, KEY_CURRENT_TIME_HOUR);
			weather.currentTimeMinute = readLong(cursor, KEY_CURRENT_TIME_MINUTE);
			weather.highFahrenheit = readLong(cursor, KEY_HIGH_FAHRENHEIGHT);
			weather.icon = readString(cursor, KEY_ICON);
			weather.lowFahrenheit = readLong(cursor, KEY_LOW_FAHRENHEIGHT);
			weather.pop = readLong(cursor, KEY_POP);
			weather.sunriseHour = readLong(cursor, KEY_SUNRISE_HOUR);
			weather.sunriseMinute = readLong(cursor, KEY_SUNRISE_MINUTE);
			weather.sunsetHour = readLong(cursor, KEY_SUNSET_HOUR);
			weather.sunsetMinute = readLong(cursor, KEY_SUNSET_MINUTE);
			weather.city = readString(cursor, KEY_CITY);
			return weather;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public String getSqlCreateString() {
			// IF NOT EXISTS lets this run against a database that already has the table without
			// error. The column names come from the same KEY constants that the parsers and
			// loadModel use, so renaming a constant renames the column everywhere.
			String schema = "CREATE TABLE IF NOT EXISTS "+KEY_TABLE_NAME+"("+KEY_EPOCH+" INTEGER PRIMARY KEY,"+
					KEY_CONDITIONS+" TEXT,"+
					KEY_CURRENT_TEMP+" DOUBLE,"+
					KEY_CURRENT_TIME_HOUR+" INTEGER,"+
					KEY_CURRENT_TIME_MINUTE+" INTEGER,"+
					KEY_HIGH_FAHRENHEIGHT+" INTEGER,"+
					KEY_ICON+" TEXT,"+
					KEY_LOW_FAHRENHEIGHT+" INTEGER,"+
					KEY_POP+" INTEGER,"+
					KEY_SUNRISE_HOUR+" INTEGER,"+
					KEY_SUNRISE_MINUTE+" INTEGER,"+
					KEY_SUNSET_HOUR+" INTEGER,"+
					KEY_SUNSET_MINUTE+" INTEGER,"+
					KEY_CITY+" TEXT)";

			return schema;
		}
	}

	/**
	 * Created during class initialisation, so it is ready as soon as Weathers is first referenced.
	 */
	public static final ModelLoader LOADER = new WeathersLoader();

	/**
	 * This returns the same value as the loader's getModelType, and together with getId it forms
	 * the equality key used by Model.
	 */
	@Override
	public ModelType getModelType() {
		return ModelType.WEATHERS;
	}
}
