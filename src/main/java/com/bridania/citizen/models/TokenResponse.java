package com.bridania.citizen.models;

import com.google.gson.annotations.SerializedName;

/**
 * The Citizen server's answer to a login or a token refresh: the user token (a JWT whose claims
 * carry the user id and expiry) and whether its user is anonymous.
 */
public class TokenResponse {
    @SerializedName("token")
    private String token;
    @SerializedName("anonymous")
    private boolean anonymous;

    public String getToken() {
        return token;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
