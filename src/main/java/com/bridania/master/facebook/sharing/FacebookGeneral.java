/*
 * Models a general share: a list of strings carried in three forms. In JSON it is the
 * "general_strings" array inside the share's data object; in its table row and in a share intent
 * it is one string with the entries joined by "yyXyy", split apart again on read. The base class
 * supplies id, metadata, table layout and row loading, and calls the overrides here for the data
 * part.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGeneral extends FacebookObject {
	public static final String TAG = FacebookGeneral.class.getSimpleName();

	public static final String OBJECT_KEY = "general";
	
	public static final String KEY_TABLE = "FacebookGeneralShare";
	
	public List<String> general_shares;
	
	public FacebookGeneral() { }
	
	public FacebookGeneral(List<String> general_shares) {
		this.general_shares = general_shares;
	}

	public FacebookGeneral(JSONObject jsonObject) {
		loadFromJSON(jsonObject);
	}

	@Override
	protected void loadDataFromJSON(JSONObject jsonDataObject) {
		if (jsonDataObject == null) {
			return;
		}
		try {
			JSONArray jsonGeneralStrings = jsonDataObject.optJSONArray("general_strings");
			if (jsonGeneralStrings != null) {
				// The list is replaced only when the array is present; otherwise it keeps its
				// earlier value, null for a new object.
				general_shares = new ArrayList<String>(jsonGeneralStrings.length());
				for (int i = 0; i < jsonGeneralStrings.length(); i++) {
					general_shares.add(jsonGeneralStrings.getString(i));
				}
			}
		} catch (Exception e) {
			new StringBuilder("Error in loadDataFromJSON:\n").append(jsonDataObject.toString());
		}
	}
	
	@Override
	protected JSONObject getDataInnerJSONObject() {
		JSONObject jsonGeneral = new JSONObject();
		
		try {
			jsonGeneral.put("general_strings", new JSONArray(general_shares));
		} catch (JSONException e) {
			return jsonGeneral;
		}
		return jsonGeneral;
	}
	
	public boolean equals(Object o) {
		if (o instanceof FacebookGeneral) {
			FacebookGeneral locationObj = (FacebookGeneral)o;
			return this.id.equalsIgnoreCase(locationObj.id);
		}
		return super.equals(o);
	}
	
	@Override
	protected Type getType() {
		return Type.General;
	}

	@Override
	protected void getDataContentValues(ContentValues values) {
		values.put("general_strings", joinShares(general_shares));
	}
	
	/**
	 * Null or empty input gives an empty string; ["a","b"] gives "ayyXyyb", the separator going
	 * only between entries.
	 */
	private static String joinShares(List<String> general_strings) {
		StringBuilder sb = new StringBuilder();
		if (general_strings != null && general_strings.size() > 0) {
			for (int i = 0; i < general_strings.size(); i++) {
				sb.append(general_strings.get(i));
				int next = i + 1;
				if (next < general_strings.size()) {
					sb.append("yyXyy");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Splits the joined column into the list of the fresh object that loadModel passes in, not of
	 * this one.
	 */
	@Override
	protected void loadDataModel(Cursor cursor, FacebookObject fbGeneral) {
		((FacebookGeneral)fbGeneral).general_shares = splitShares(readString(cursor, "general_strings"));
	}
	
	/**
	 * Reverses joinShares: "ayyXyyb" gives ["a","b"], and null or "" gives an empty list, so a
	 * null list comes back empty. String.split drops trailing empty pieces, so ["a",""] stored as
	 * "ayyXyy" reads back as ["a"]; an entry that itself contains the separator comes back as two.
	 */
	private static List<String> splitShares(String sharesString) {
		List<String> shares = new ArrayList<String>();
		if (sharesString != null && !"".equalsIgnoreCase(sharesString)) {
			for (String share : sharesString.split("yyXyy")) {
				shares.add(share);
			}
		}
		return shares;
	}

	@Override
	protected FacebookObject getModel() {
		return new FacebookGeneral();
	}
	
	@Override
	public ModelType getModelType() {
		return ModelType.FACEBOOK_GENERAL;
	}

	@Override
	protected String getTableName() {
		return KEY_TABLE;
	}

	@Override
	public String getTypeString() {
		return TAG;
	}

	/**
	 * Called from the base constructor as the default title; a title from JSON or a row replaces
	 * it.
	 */
	@Override
	protected String getShareTitle() {
		return "My " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " Schedule";
	}

	@Override
	protected String getImageUrl() {
		return PreferencesFactory.getActiveSocialPreferences().getFacebookShareScheduleImageUrl();
	}
	
	// Share intents
	public static Intent createShareIntent(FacebookGeneral facebookGeneral) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_FACEBOOK_OBJECT, facebookGeneral.getTypeString());
		intent.putExtra("general_strings", joinShares(facebookGeneral.general_shares));
		intent.putExtra(INTENT_ID, facebookGeneral.id);
		return intent;
	}

	public static FacebookObject createFromShareIntent(Intent intent) {
		FacebookGeneral facebookGeneral = new FacebookGeneral();
		// The intent must carry the object-type extra, since it is dereferenced; a type other than
		// this class's simple name, compared ignoring case, gives null.
		if (intent.getStringExtra(INTENT_FACEBOOK_OBJECT).equalsIgnoreCase(facebookGeneral.getTypeString())) {
			facebookGeneral.id = intent.getStringExtra(INTENT_ID);
			facebookGeneral.general_shares = splitShares((intent.getStringExtra("general_strings")));
			return facebookGeneral;
		}
		return null;
	}
	
	@Override
	protected String getDataSqlCreateString() {
		// The trailing comma is required because the base schema appends the application columns
		// right after this text.
		return 	"general_strings TEXT," +
				"";
	}
}
