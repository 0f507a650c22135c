package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The token refresh service's answer to a refresh token: a new Spotify access token (OAuth token
 * response field).
 */
public class RefreshResponse {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
