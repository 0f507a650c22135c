package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Settings shared by every app of the build: which apps exist and which is active, server host,
 * modes, onboarding and notification switches, and the device's identity and last location.
 * Build-time values come from the GP_* resources; user choices are stored under "GP_PREF_nnn".
 */
public class GlobalPreferences extends PreferencesManager {

    GlobalPreferences(Context context) {
        super(context, GlobalPreferences.class.getSimpleName());
    }

    public enum AppMode { FEST, FEST_PROMOTER, FEST_TOUR }

    public enum MenuMode { SLIDEIN, NONE }

    public enum RadioParseMode { NONE, OSL, DEFAULT }

    public enum RadioDecoderMode { AAC_DECODER, EXOPLAYER }

    public enum SyncMode { NOVA, DOSTUFF }

    private static final String DEVICE_ID = "GP_PREF_001";
    private static final String SERVER_HOST = "GP_PREF_002";
    private static final String GA_KEY = "GP_PREF_003";
    private static final String APP_SURVEY_URL = "GP_PREF_004";
    private static final String SPOTIFY_SIGNUP_URL = "GP_PREF_005";
    private static final String GCM_TOKEN = "GP_PREF_006";
    private static final String LATITUDE = "GP_PREF_007";
    private static final String LONGITUDE = "GP_PREF_008";
    private static final String ONBOARDING_COMPLETED = "GP_PREF_009";
    private static final String PUSH_NOTIFICATIONS_ENABLED = "GP_PREF_010";
    private static final String ONSITE_NOTIFICATIONS_ENABLED = "GP_PREF_011";
    private static final String SHARING_SCHEDULE = "GP_PREF_012";
    private static final String SHOW_ONSITE_ALERT = "GP_PREF_013";
    private static final String WEATHER_CELSIUS = "GP_PREF_014";
    private static final String DISPLAY_MAP_OVERLAY_FEST = "GP_PREF_015";
    private static final String DISPLAY_MAP_OVERLAY_FRIENDS = "GP_PREF_016";
    private static final String APP_TOKEN = "GP_PREF_017_";

    /*
        Apps and identity
     */

    /**
     * -999 means no app is active.
     */
    public int getActiveAppId() {
        return getResInteger(R.integer.GP_ACTIVE_APP_ID);
    }

    public int getMasterAppId() {
        return getResInteger(R.integer.GP_MASTER_APP_ID);
    }

    public ArrayList<Integer> getAppIdList() {
        ArrayList<Integer> appIds = new ArrayList<>();
        for (int appId : getContext().getResources().getIntArray(R.array.GP_APP_ID_LIST)) {
            appIds.add(appId);
        }
        return appIds;
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public String getDeviceId() {
        String deviceId = getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            putString(DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Scheme and host, without a trailing "/", that "/api/...svc" paths are appended to.
     */
    public String getServerHost() {
        return getString(SERVER_HOST, getResString(R.string.GP_SERVER_HOST));
    }

    public String getAppDatabaseName() {
        return getResString(R.string.GP_APP_DATABASE_NAME);
    }

    public String getProximityDatabaseName() {
        return getResString(R.string.GP_PROXIMITY_DATABASE_NAME);
    }

    public boolean useV2Package() {
        return getResBoolean(R.bool.GP_USE_V2_PACKAGE);
    }

    public String getTokenForAppId(int appId) {
        return getString(APP_TOKEN + appId, getResString(R.string.GP_APP_TOKEN));
    }

    /**
     * Three-letter language codes; the first is the fallback language.
     */
    public List<String> getSupportedLanguagesList() {
        return new ArrayList<>(Arrays.asList(getResStringArray(R.array.GP_SUPPORTED_LANGUAGES)));
    }

    public List<String> getTabActivityFileNameArray() {
        return new ArrayList<>(Arrays.asList(getResStringArray(R.array.GP_TAB_ACTIVITY_FILE_NAMES)));
    }

    public int getAppDeviceType() {
        return getResInteger(R.integer.GP_APP_DEVICE_TYPE);
    }

    /*
        Modes
     */

    public AppMode getAppMode() {
        return AppMode.valueOf(getResString(R.string.GP_APP_MODE));
    }

    public boolean isPromoterApp() {
        return getAppMode() == AppMode.FEST_PROMOTER;
    }

    public MenuMode getMenuMode() {
        return MenuMode.valueOf(getResString(R.string.GP_MENU_MODE));
    }

    public RadioParseMode getRadioParseMode() {
        return RadioParseMode.valueOf(getResString(R.string.GP_RADIO_PARSE_MODE));
    }

    public RadioDecoderMode getRadioDecoderMode() {
        return RadioDecoderMode.valueOf(getResString(R.string.GP_RADIO_DECODER_MODE));
    }

    public SyncMode getSyncMode() {
        return SyncMode.valueOf(getResString(R.string.GP_SYNC_MODE));
    }

    /*
        Names, keys and links
     */

    public String getFestivalName() {
        return PreferencesFactory.getActiveAppPreferences().getAppName();
    }

    public String getGAKey() {
        return getString(GA_KEY, getResString(R.string.GP_GA_KEY));
    }

    public void putGAKey(String key) {
        putString(GA_KEY, key);
    }

    public String getPromoterAnalyticsKey() {
        return getResString(R.string.GP_PROMOTER_ANALYTICS_KEY);
    }

    public String getFeedbackEmailAddress() {
        return getResString(R.string.GP_FEEDBACK_EMAIL_ADDRESS);
    }

    public String getPushNotificationPreffix() {
        return getResString(R.string.GP_PUSH_NOTIFICATION_PREFIX);
    }

    public String getSoundCloudId() {
        return getResString(R.string.GP_SOUNDCLOUD_ID);
    }

    public String getThirdPartyId() {
        return getResString(R.string.GP_THIRD_PARTY_ID);
    }

    public String getPostiveAlertButton() {
        return getResString(R.string.GP_POSITIVE_ALERT_BUTTON);
    }

    public String getAppSurveyUrl() {
        return getString(APP_SURVEY_URL, null);
    }

    public void setAppSurveyUrl(String url) {
        putString(APP_SURVEY_URL, url);
    }

    public String getSpotifySignupUrl() {
        return getString(SPOTIFY_SIGNUP_URL, getResString(R.string.GP_SPOTIFY_SIGNUP_URL));
    }

    public void setSpotifySignupUrl(String url) {
        putString(SPOTIFY_SIGNUP_URL, url);
    }

    public void setGCMToken(String token) {
        putString(GCM_TOKEN, token);
    }

    /*
        Location: 0.0 means unknown
     */

    public double getLastKnownLatitude() {
        return getDouble(LATITUDE, 0.0d);
    }

    public void setLatitude(double latitude) {
        putDouble(LATITUDE, latitude);
    }

    public double getLastKnownLongitude() {
        return getDouble(LONGITUDE, 0.0d);
    }

    public void setLongitude(double longitude) {
        putDouble(LONGITUDE, longitude);
    }

    /*
        User switches: a stored choice wins over the resource default
     */

    public boolean isOnboardingEnabled() {
        return getResBoolean(R.bool.GP_ONBOARDING_ENABLED);
    }

    public boolean isOnboardingComplete() {
        return getBoolean(ONBOARDING_COMPLETED, false);
    }

    public void setOnboardingCompleted(boolean completed) {
        putBoolean(ONBOARDING_COMPLETED, completed);
    }

    public boolean arePushNotificationsEnabled() {
        return getBoolean(PUSH_NOTIFICATIONS_ENABLED, getResBoolean(R.bool.GP_PUSH_NOTIFICATIONS_ENABLED));
    }

    public void setPushNotificationsEnabled(boolean enabled) {
        putBoolean(PUSH_NOTIFICATIONS_ENABLED, enabled);
    }

    public boolean isOnSiteNotificationsEnabled() {
        return getBoolean(ONSITE_NOTIFICATIONS_ENABLED, getResBoolean(R.bool.GP_ONSITE_NOTIFICATIONS_ENABLED));
    }

    public void setOnSiteNotificationsEnabled(boolean enabled) {
        putBoolean(ONSITE_NOTIFICATIONS_ENABLED, enabled);
    }

    public boolean isSharingScheduleEnabled() {
        return getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED);
    }

    public boolean isSharingSchedule() {
        return getBoolean(SHARING_SCHEDULE, false);
    }

    /**
     * Returns whether the choice was saved.
     */
    public boolean setSharingSchedule(boolean sharing) {
        return putBoolean(SHARING_SCHEDULE, sharing);
    }

    public boolean shouldShowOnsiteAlert() {
        return getBoolean(SHOW_ONSITE_ALERT, true);
    }

    public void setShouldShowOnsiteAlert(boolean show) {
        putBoolean(SHOW_ONSITE_ALERT, show);
    }

    public boolean isWeatherCelsius() {
        return getBoolean(WEATHER_CELSIUS, getResBoolean(R.bool.GP_WEATHER_CELSIUS));
    }

    public void setWeatherCelsius(boolean celsius) {
        putBoolean(WEATHER_CELSIUS, celsius);
    }

    public boolean shouldDisplayMapOverlayFest() {
        return getBoolean(DISPLAY_MAP_OVERLAY_FEST, true);
    }

    public void setDisplayMapOverlayFest(boolean display) {
        putBoolean(DISPLAY_MAP_OVERLAY_FEST, display);
    }

    public boolean shouldDisplayMapOverlayFriends() {
        return getBoolean(DISPLAY_MAP_OVERLAY_FRIENDS, true);
    }

    public void setDisplayMapOverlayFriends(boolean display) {
        putBoolean(DISPLAY_MAP_OVERLAY_FRIENDS, display);
    }

    /*
        Build-time feature flags
     */

    public boolean isPOIFavoritingEnabled() {
        return getResBoolean(R.bool.GP_POI_FAVORITING_ENABLED);
    }

    public boolean isSyncMyScheduleEnabled() {
        return getResBoolean(R.bool.GP_SYNC_MY_SCHEDULE_ENABLED);
    }

    public boolean isTicketsRemainingEnabled() {
        return getResBoolean(R.bool.GP_TICKETS_REMAINING_ENABLED);
    }

    public boolean is24HourTimeEnabled() {
        return getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED);
    }

    public boolean handleAddToScheduleInArtist() {
        return getResBoolean(R.bool.GP_HANDLE_ADD_TO_SCHEDULE_IN_ARTIST);
    }

    public boolean hasActionBarLogoEnabled() {
        return getResBoolean(R.bool.GP_ACTION_BAR_LOGO_ENABLED);
    }

    public boolean hasClickableLineupPartners() {
        return getResBoolean(R.bool.GP_CLICKABLE_LINEUP_PARTNERS);
    }

    public boolean hasClickableRetailHeader() {
        return getResBoolean(R.bool.GP_CLICKABLE_RETAIL_HEADER);
    }

    public boolean hasLineupListTicketBtnEnabled() {
        return getResBoolean(R.bool.GP_LINEUP_LIST_TICKET_BTN_ENABLED);
    }

    public boolean hasProfileBioExpandedEnabled() {
        return getResBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);
    }

    public boolean hasRetailHeaderReviewsEnabled() {
        return getResBoolean(R.bool.GP_RETAIL_HEADER_REVIEWS_ENABLED);
    }

    public boolean hasRetailWhatsHotEnabled() {
        return getResBoolean(R.bool.GP_RETAIL_WHATS_HOT_ENABLED);
    }

    public boolean hasScheduleShareEnabled() {
        return getResBoolean(R.bool.GP_SCHEDULE_SHARE_ENABLED);
    }
}
