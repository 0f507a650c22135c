package com.bridania.master.preferences;

import android.content.Context;

/**
 * The user's own accounts (Spotify) and caches, shared by all apps.
 */
public class FestUserPreferences extends PreferencesManager {

    FestUserPreferences(Context context) {
        super(context, FestUserPreferences.class.getSimpleName());
    }

    private static final String SPOTIFY_TOKEN = "FUP_PREF_001";
    private static final String SPOTIFY_REFRESH_TOKEN = "FUP_PREF_002";
    private static final String SPOTIFY_ID = "FUP_PREF_003";
    private static final String SPOTIFY_COUNTRY_CODE = "FUP_PREF_004";
    private static final String SPOTIFY_PREMIUM = "FUP_PREF_005";
    private static final String SPOTIFY_DISPLAY_NAME = "FUP_PREF_006";
    private static final String SPOTIFY_EMAIL = "FUP_PREF_007";
    private static final String SPOTIFY_PRODUCT_TYPE = "FUP_PREF_008";
    private static final String LIVESTORY_CACHE_URL = "FUP_PREF_009";

    /**
     * Null while no Spotify user is logged in; setting null logs out.
     */
    public String getSpotifyToken() {
        return getString(SPOTIFY_TOKEN, null);
    }

    public void setSpotifyToken(String token) {
        putString(SPOTIFY_TOKEN, token);
    }

    public String getSpotifyRefreshToken() {
        return getString(SPOTIFY_REFRESH_TOKEN, null);
    }

    public void setSpotifyRefreshToken(String refreshToken) {
        putString(SPOTIFY_REFRESH_TOKEN, refreshToken);
    }

    public String getSpotifyId() {
        return getString(SPOTIFY_ID, null);
    }

    public void setSpotifyId(String id) {
        putString(SPOTIFY_ID, id);
    }

    public String getSpotifyCountryCode() {
        return getString(SPOTIFY_COUNTRY_CODE, null);
    }

    public void setSpotifyCountryCode(String countryCode) {
        putString(SPOTIFY_COUNTRY_CODE, countryCode);
    }

    public boolean isSpotifyPremium() {
        return getBoolean(SPOTIFY_PREMIUM, false);
    }

    public void setSpotifyPremium(boolean premium) {
        putBoolean(SPOTIFY_PREMIUM, premium);
    }

    public void setSpotifyDisplayName(String displayName) {
        putString(SPOTIFY_DISPLAY_NAME, displayName);
    }

    public void setSpotifyEmail(String email) {
        putString(SPOTIFY_EMAIL, email);
    }

    public void setSpotifyProductType(String productType) {
        putString(SPOTIFY_PRODUCT_TYPE, productType);
    }

    public String getLivestoryCacheUrl() {
        return getString(LIVESTORY_CACHE_URL, null);
    }

    public void setLiveStoryCacheUrl(String url) {
        putString(LIVESTORY_CACHE_URL, url);
    }
}
