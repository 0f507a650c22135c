package com.bridania.master.deeplink;

import android.net.Uri;

import com.bridania.master.api.FestApiModel;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * A deep link such as {@code <scheme>://artist?id=12&app_id=3}: the host names the model (artist,
 * event, news, stage, mappin) or another screen, "id" the item and "app_id" the app (the active
 * app when absent).
 */
public class DeepLink {

    private final String model;
    private final int appId;

    /**
     * Throws IllegalArgumentException when the link names no model or its app id is not a number.
     */
    public DeepLink(Uri uri) {
        model = uri.getHost();
        if (model == null || model.isEmpty()) {
            throw new IllegalArgumentException("Deep link names no model: " + uri);
        }
        String appIdParameter = uri.getQueryParameter("app_id");
        appId = appIdParameter != null ? Integer.parseInt(appIdParameter)
                : PreferencesFactory.getGlobalPreferences().getActiveAppId();
    }

    public String getModel() {
        return model;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * True when the link names a model that can be fetched from the Fest API.
     */
    public boolean isFestModel() {
        return FestApiModel.getModel(model) != null;
    }
}
