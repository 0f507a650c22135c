/*
 * Carries the id, name and url of the app behind a share, filled from JSON or field by field from
 * a database row, and builds from preferences the key under which friend JSON lists its shares.
 */
package com.bridania.master.facebook.sharing;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

public class FacebookApplication {
	@SuppressWarnings("unused")
	private static final String TAG = FacebookApplication.class.getSimpleName();
	
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_NAME = "app_name";
	public static final String KEY_APP_URL = "app_url";
	
	public String id;
	public String name;
	public String url;
	
	public FacebookApplication() {
		
	}

	/**
	 * The keys are read in order and a failure stops there: JSON missing "name" leaves id set and
	 * name and url null.
	 */
	public FacebookApplication(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				this.id = jsonObject.getString("id");
				this.name = jsonObject.getString("name");
				this.url = jsonObject.getString("url");
			} catch (Exception e) {
				new StringBuilder("Error in loadFromJSON:\n").append(jsonObject.toString());
			}
		}
	}
	
	public static String getApplicationNamespace(){
		return PreferencesFactory.getActiveSocialPreferences().getFacebookShareAppNamespace();
	}

	public static String getApplicationNamespaceShare(){
		// With namespace "ns" this gives "ns:share".
		return getApplicationNamespace() + ":share";
	}
	
	public String toString() {
		return null;
	}
}
