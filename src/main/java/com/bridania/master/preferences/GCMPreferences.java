package com.bridania.master.preferences;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bridania.master.R;

/**
 * Push registration state: the registration id and the app version it was obtained with.
 */
public class GCMPreferences extends PreferencesManager {

    GCMPreferences(Context context) {
        super(context, GCMPreferences.class.getSimpleName());
    }

    private static final String GCM_REGISTRATION_ID = "GCMP_PREF_001";
    private static final String GCM_APP_VERSION = "GCMP_PREF_002";

    /**
     * Empty, never null, until an id has been stored.
     */
    public String getGCMRegistrationId() {
        return getString(GCM_REGISTRATION_ID, "");
    }

    /**
     * Also records the current app version, so an id from an older version is treated as missing
     * after an update.
     */
    public void putGCMRegistrationId(String registrationId) {
        putString(GCM_REGISTRATION_ID, registrationId);
        try {
            Context context = getContext();
            putInt(GCM_APP_VERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            remove(GCM_APP_VERSION);
        }
    }

    /**
     * -1 when no version was ever stored.
     */
    public int getPreviousAppVersion() {
        return getInt(GCM_APP_VERSION, -1);
    }

    public String getGCMSender() {
        return getResString(R.string.GCMP_SENDER_ID);
    }
}
