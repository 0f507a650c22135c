package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the Spotify Web API's "me" endpoint returns it.
 */
public class SpotifyUser {

    @SerializedName("id")
    private String id;

    @SerializedName("display_name")
    private String displayName;

    /** "premium", "free" or "open". */
    @SerializedName("product")
    private String product;

    @SerializedName("country")
    private String country;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProduct() {
        return product;
    }

    public String getCountry() {
        return country;
    }
}
