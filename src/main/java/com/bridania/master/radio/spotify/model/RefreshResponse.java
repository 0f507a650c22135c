package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The token refresh service's reply: a new access token (Gson).
 */
public class RefreshResponse {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
