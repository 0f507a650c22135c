package com.bridania.master.preferences;

import android.content.Context;

/**
 * Base for the stores kept once per app: the store name is suffixed with the app id, so every app
 * has its own values.
 */
public class AppAwarePreferences extends PreferencesManager {

    private final int appId;

    AppAwarePreferences(Context context, String preferencesName, int appId) {
        super(context, preferencesName + "_" + appId);
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}
