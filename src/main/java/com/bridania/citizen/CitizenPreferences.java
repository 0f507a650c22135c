/*
 * Wraps the private "citizen_preferences" SharedPreferences store. Getters return null for keys
 * that were never written, and writers use apply.
 */
package com.bridania.citizen;

import android.content.Context;
import android.content.SharedPreferences;

final class CitizenPreferences {
	SharedPreferences prefs;

	CitizenPreferences(Context context) {
		this.prefs = context.getSharedPreferences("citizen_preferences", Context.MODE_PRIVATE);
	}

	final String getToken() {
		return this.prefs.getString("citizen_token", null);
	}

	final String getDeviceToken() {
		return this.prefs.getString("citizen_device_token", null);
	}

	/**
	 * This defaults to true, so a user stays anonymous until the flag is written as false.
	 */
	final boolean isAnonymous() {
		return this.prefs.getBoolean("citizen_is_anonymous", true);
	}

	final String getAppId() {
		// If prefs is null, this returns null instead of throwing.
		return this.prefs != null ? this.prefs.getString("citizen_app_id", null) : null;
	}

	final void setAppId(String appId) {
		this.prefs.edit().putString("citizen_app_id", appId).apply();
	}

	final String getAdId() {
		return this.prefs.getString("citizen_ad_id", null);
	}
}
