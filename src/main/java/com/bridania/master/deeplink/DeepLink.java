package com.bridania.master.deeplink;

import android.net.Uri;

import com.bridania.master.api.FestApiModel;

/**
 * A deep link into the app: {@code <scheme>://<appId>/<model>[?id=<item id>]}, for example
 * {@code bridania://1234/artist?id=56}. The model is a Fest API model name (news, artist, event,
 * stage, mappin) or the name of another screen.
 */
public class DeepLink {

    private final int appId;
    private final String model;

    /**
     * @throws IllegalArgumentException when the host is not an app id or no model is named
     */
    public DeepLink(Uri uri) {
        String host = uri.getHost();
        if (host == null || uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Not a deep link: " + uri);
        }
        appId = Integer.parseInt(host);
        model = uri.getPathSegments().get(0);
    }

    public int getAppId() {
        return appId;
    }

    public String getModel() {
        return model;
    }

    /** Whether the link names an item the Fest API serves (and the device may lack). */
    public boolean isFestModel() {
        return FestApiModel.getModel(model) != null;
    }
}
