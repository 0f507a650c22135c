package com.bridania.master.preferences;

import android.content.Context;

/**
 * Per-app values from the package's AppSpecific settings block, and settings no dedicated setter
 * handles, stored under their JSON names.
 */
public class AppSpecificPreferences extends AppAwarePreferences {

    AppSpecificPreferences(Context context, int appId) {
        super(context, AppSpecificPreferences.class.getSimpleName(), appId);
    }

    public boolean putBoolean(String key, Boolean value) {
        return super.putBoolean(key, value.booleanValue());
    }

    @Override
    public boolean putString(String key, String value) {
        return super.putString(key, value);
    }

    public boolean putInt(String key, Integer value) {
        return super.putInt(key, value.intValue());
    }

    public boolean putDouble(String key, Double value) {
        return super.putDouble(key, value.doubleValue());
    }

    public boolean putLong(String key, Long value) {
        return super.putLong(key, value.longValue());
    }
}
