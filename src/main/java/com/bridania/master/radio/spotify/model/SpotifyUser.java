package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in Spotify user, as the Web API's /v1/me returns it (Gson).
 */
public class SpotifyUser {

    @SerializedName("display_name")
    private String displayName;

    private String id;

    /** "premium", "free" or "open". */
    private String product;

    private String country;

    private String email;

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }
}
