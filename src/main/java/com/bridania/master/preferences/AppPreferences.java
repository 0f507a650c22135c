package com.bridania.master.preferences;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.bridania.master.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Per-app settings. Values sent in the package's Settings block are stored under opaque
 * "AP_PREF_nnn" keys and fall back to the AP_* resource of the same meaning; build-time layout and
 * feature flags are read from resources only.
 */
public class AppPreferences extends AppAwarePreferences {

    AppPreferences(Context context, int appId) {
        super(context, AppPreferences.class.getSimpleName(), appId);
    }

    /**
     * Tabs of the lineup screen, each with its position and title resources. WHEN and WHERE are
     * the tags of the TIMES and STAGES tabs and share their positions.
     */
    public enum LineupTab {
        LINEUP(R.integer.AP_LINEUP_TAB_SORT_LINEUP, R.string.AP_LINEUP_TAB_TITLE_LINEUP),
        MY_SCHEDULE(R.integer.AP_LINEUP_TAB_SORT_MY_SCHEDULE, R.string.AP_LINEUP_TAB_TITLE_MY_SCHEDULE),
        PARTNERS(R.integer.AP_LINEUP_TAB_SORT_PARTNERS, R.string.AP_LINEUP_TAB_TITLE_PARTNERS),
        STAGES(R.integer.AP_LINEUP_TAB_SORT_STAGES, R.string.AP_LINEUP_TAB_TITLE_STAGES),
        TIMES(R.integer.AP_LINEUP_TAB_SORT_TIMES, R.string.AP_LINEUP_TAB_TITLE_TIMES),
        TYPES(R.integer.AP_LINEUP_TAB_SORT_TYPES, R.string.AP_LINEUP_TAB_TITLE_TYPES),
        WHATS_HOT(R.integer.AP_LINEUP_TAB_SORT_WHATS_HOT, R.string.AP_LINEUP_TAB_TITLE_WHATS_HOT),
        WHEN(R.integer.AP_LINEUP_TAB_SORT_TIMES, R.string.AP_LINEUP_TAB_TITLE_TIMES),
        WHERE(R.integer.AP_LINEUP_TAB_SORT_STAGES, R.string.AP_LINEUP_TAB_TITLE_STAGES);

        private final int sortResId;
        private final int titleResId;

        LineupTab(int sortResId, int titleResId) {
            this.sortResId = sortResId;
            this.titleResId = titleResId;
        }
    }

    public enum SocialTab {
        FAQ(R.integer.AP_SOCIAL_TAB_SORT_FAQ),
        NEWS(R.integer.AP_SOCIAL_TAB_SORT_NEWS),
        NOTIFICATIONS(R.integer.AP_SOCIAL_TAB_SORT_NOTIFICATIONS),
        PHOTO(R.integer.AP_SOCIAL_TAB_SORT_PHOTO),
        SOCIAL(R.integer.AP_SOCIAL_TAB_SORT_SOCIAL),
        WEBVIEW(R.integer.AP_SOCIAL_TAB_SORT_WEBVIEW);

        private final int sortResId;

        SocialTab(int sortResId) {
            this.sortResId = sortResId;
        }
    }

    public enum ProfileTab {
        ARTIST_ABOUT(R.integer.AP_PROFILE_TAB_SORT_ARTIST_ABOUT),
        ARTIST_SCHEDULE(R.integer.AP_PROFILE_TAB_SORT_ARTIST_SCHEDULE),
        POI_ABOUT(R.integer.AP_PROFILE_TAB_SORT_POI_ABOUT),
        POI_MENU(R.integer.AP_PROFILE_TAB_SORT_POI_MENU),
        POI_REVIEW(R.integer.AP_PROFILE_TAB_SORT_POI_REVIEW),
        STAGE_ABOUT(R.integer.AP_PROFILE_TAB_SORT_STAGE_ABOUT),
        STAGE_SCHEDULE(R.integer.AP_PROFILE_TAB_SORT_STAGE_SCHEDULE);

        private final int sortResId;

        ProfileTab(int sortResId) {
            this.sortResId = sortResId;
        }
    }

    //////////////////////////////////////////////////
    //        Settings block: General               //
    //////////////////////////////////////////////////

    private static final String APP_NAME = "AP_PREF_001";
    private static final String COUNTDOWN = "AP_PREF_002";
    private static final String FESTIVAL_LOCATION = "AP_PREF_003";
    private static final String WEATHER_TIMEZONE = "AP_PREF_004";
    private static final String FESTIVAL_TIMEZONE = "AP_PREF_005";
    private static final String SHOW_SPLASH_VIEW = "AP_PREF_006";
    private static final String GEOFENCE_TEST_MODE = "AP_PREF_007";
    private static final String STAGE_ID = "AP_PREF_008";
    private static final String ACCENT_COLOR = "AP_PREF_009";
    private static final String BACKGROUND_SCAN_PERIOD = "AP_PREF_010";
    private static final String BACKGROUND_SCAN_BETWEEN_PERIOD = "AP_PREF_011";
    private static final String FOREGROUND_SCAN_PERIOD = "AP_PREF_012";
    private static final String FOREGROUND_SCAN_BETWEEN_PERIOD = "AP_PREF_013";
    private static final String REGION_EXIT_PERIOD = "AP_PREF_014";
    private static final String FEATURED_POI_IDS = "AP_PREF_015";
    private static final String POI_IDS_SORT_BY_TYPE = "AP_PREF_016";
    private static final String MAP_VENUE_NAME = "AP_PREF_017";
    private static final String MAP_VENUE_COLOR = "AP_PREF_018";
    private static final String LIVESTORY_URL = "AP_PREF_019";
    private static final String CITIZEN_APP_ID = "AP_PREF_020";
    private static final String DISCOVER_RESULTS_COUNT = "AP_PREF_021";
    private static final String COLOCATOR_APP_KEY = "AP_PREF_022";
    private static final String LIVECHAT_URL = "AP_PREF_023";
    private static final String LIVECHAT_REQUEST_URL = "AP_PREF_024";
    private static final String LIVECHAT_UPLOAD_URL = "AP_PREF_025";
    private static final String LIVEORDER_URL = "AP_PREF_026";
    private static final String LIVECHAT_PUSH_BASE_URL = "AP_PREF_027";
    private static final String UNIVERSAL_SEARCH_API_URL = "AP_PREF_028";

    public void putAppName(String name) {
        putString(APP_NAME, name);
    }

    /**
     * The package's FestivalName, else the resource default.
     */
    public String getAppName() {
        return getString(APP_NAME, getResString(R.string.GP_FESTIVAL_NAME));
    }

    /**
     * Festival start as Unix seconds.
     */
    public long getCountdown(long def) {
        return getLong(COUNTDOWN, def);
    }

    public void putCountdown(long countdown) {
        putLong(COUNTDOWN, countdown);
    }

    public void putFestivalLocation(String location) {
        putString(FESTIVAL_LOCATION, location);
    }

    public void putWeatherTimezone(String timezone) {
        putString(WEATHER_TIMEZONE, timezone);
    }

    public void putFestivalTimezone(String timezone) {
        putString(FESTIVAL_TIMEZONE, timezone);
    }

    /**
     * An unknown zone id gives GMT.
     */
    public TimeZone getFestTimezone() {
        return TimeZone.getTimeZone(getString(FESTIVAL_TIMEZONE, getResString(R.string.AP_FESTIVAL_TIMEZONE)));
    }

    public void putShowSplashView(boolean show) {
        putBoolean(SHOW_SPLASH_VIEW, show);
    }

    public boolean inGeofenceTestMode() {
        return getBoolean(GEOFENCE_TEST_MODE, getResBoolean(R.bool.AP_GEOFENCE_TEST_MODE));
    }

    public void setGeofenceTestMode(boolean testMode) {
        putBoolean(GEOFENCE_TEST_MODE, testMode);
    }

    public void putStageId(long stageId) {
        putLong(STAGE_ID, stageId);
    }

    /**
     * The colour text ("#RRGGBB" or "#AARRGGBB") is parsed when stored; text that is no colour
     * throws and nothing is stored.
     */
    public void putAccentColor(String color) {
        putInt(ACCENT_COLOR, Color.parseColor(color));
    }

    public int getAccentColor() {
        return getInt(ACCENT_COLOR, getResColor(R.color.AP_ACCENT_COLOR));
    }

    public int getBackgroundScanPeriod() {
        return getInt(BACKGROUND_SCAN_PERIOD, getResInteger(R.integer.AP_BACKGROUND_SCAN_PERIOD));
    }

    public void setBackgroundScanPeriod(int period) {
        putInt(BACKGROUND_SCAN_PERIOD, period);
    }

    public int getBackgroundScanBetweenPeriod() {
        return getInt(BACKGROUND_SCAN_BETWEEN_PERIOD, getResInteger(R.integer.AP_BACKGROUND_SCAN_BETWEEN_PERIOD));
    }

    public void setBackgroundScanBetweenPeriod(int period) {
        putInt(BACKGROUND_SCAN_BETWEEN_PERIOD, period);
    }

    public int getForegroundScanPeriod() {
        return getInt(FOREGROUND_SCAN_PERIOD, getResInteger(R.integer.AP_FOREGROUND_SCAN_PERIOD));
    }

    public void setForegroundScanPeriod(int period) {
        putInt(FOREGROUND_SCAN_PERIOD, period);
    }

    public int getForegroundScanBetweenPeriod() {
        return getInt(FOREGROUND_SCAN_BETWEEN_PERIOD, getResInteger(R.integer.AP_FOREGROUND_SCAN_BETWEEN_PERIOD));
    }

    public void setForegroundScanBetweenPeriod(int period) {
        putInt(FOREGROUND_SCAN_BETWEEN_PERIOD, period);
    }

    public int getRegionExitPeriod() {
        return getInt(REGION_EXIT_PERIOD, getResInteger(R.integer.AP_REGION_EXIT_PERIOD));
    }

    public void setRegionExitPeriod(int period) {
        putInt(REGION_EXIT_PERIOD, period);
    }

    /**
     * Comma separated POI subtype ids, e.g. "3,7".
     */
    public void putFeaturedPOIIds(String ids) {
        putString(FEATURED_POI_IDS, ids);
    }

    /**
     * Null when no ids are set; a part that is no number throws NumberFormatException.
     */
    public int[] getFeaturedPOIIds() {
        String ids = getString(FEATURED_POI_IDS, getResString(R.string.AP_FEATURED_POI_IDS));
        if (TextUtils.isEmpty(ids)) {
            return null;
        }

        String[] parts = ids.split(",");
        int[] subtypeIds = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            subtypeIds[i] = Integer.parseInt(parts[i].trim());
        }
        return subtypeIds;
    }

    public void putPOIIdsToSortByType(String ids) {
        putString(POI_IDS_SORT_BY_TYPE, ids);
    }

    public String getMapVenueName() {
        return getString(MAP_VENUE_NAME, getResString(R.string.AP_MAP_VENUE_NAME));
    }

    public void setMapVenueName(String name) {
        putString(MAP_VENUE_NAME, name);
    }

    /**
     * Parsed like putAccentColor.
     */
    public void setMapVenueColor(String color) {
        putInt(MAP_VENUE_COLOR, Color.parseColor(color));
    }

    public int getMapVenueColor() {
        return getInt(MAP_VENUE_COLOR, getResColor(R.color.AP_MAP_VENUE_COLOR));
    }

    public String getLiveStoryUrl() {
        return getString(LIVESTORY_URL, getResString(R.string.AP_LIVESTORY_URL));
    }

    public void setLiveStoryUrl(String url) {
        putString(LIVESTORY_URL, url);
    }

    public String getCitizenAppId() {
        return getString(CITIZEN_APP_ID, getResString(R.string.AP_CITIZEN_APP_ID));
    }

    public void setCitizenAppId(String citizenAppId) {
        putString(CITIZEN_APP_ID, citizenAppId);
    }

    public int getDiscoverResultsCount() {
        return getInt(DISCOVER_RESULTS_COUNT, getResInteger(R.integer.AP_DISCOVER_RESULTS_COUNT));
    }

    public void setDiscoverResultsCount(int count) {
        putInt(DISCOVER_RESULTS_COUNT, count);
    }

    public String getCoLocatorAppKey() {
        return getString(COLOCATOR_APP_KEY, getResString(R.string.AP_COLOCATOR_APP_KEY));
    }

    public void setCoLocatorAppKey(String appKey) {
        putString(COLOCATOR_APP_KEY, appKey);
    }

    public String getLiveChatUrl() {
        return getString(LIVECHAT_URL, null);
    }

    public void setLiveChatUrl(String url) {
        putString(LIVECHAT_URL, url);
    }

    public String getLiveChatRequestUrl() {
        return getString(LIVECHAT_REQUEST_URL, getResString(R.string.AP_LIVECHAT_REQUEST_URL));
    }

    public void setLiveChatRequestUrl(String url) {
        putString(LIVECHAT_REQUEST_URL, url);
    }

    public String getLiveChatUploadUrl() {
        return getString(LIVECHAT_UPLOAD_URL, getResString(R.string.AP_LIVECHAT_UPLOAD_URL));
    }

    public void setLiveChatUploadUrl(String url) {
        putString(LIVECHAT_UPLOAD_URL, url);
    }

    public void setLiveOrderUrl(String url) {
        putString(LIVEORDER_URL, url);
    }

    /**
     * Must end in "/": request paths are appended to it.
     */
    public String getLiveChatPushBaseUrl() {
        return getString(LIVECHAT_PUSH_BASE_URL, getResString(R.string.AP_LIVECHAT_PUSH_BASE_URL));
    }

    public void setLiveChatPushBaseUrl(String url) {
        putString(LIVECHAT_PUSH_BASE_URL, url);
    }

    /**
     * Must end in "/": request paths are appended to it.
     */
    public String getUniversalSearchApiUrl() {
        return getString(UNIVERSAL_SEARCH_API_URL, getResString(R.string.AP_UNIVERSAL_SEARCH_API_URL));
    }

    public void setUniversalSearchApiUrl(String url) {
        putString(UNIVERSAL_SEARCH_API_URL, url);
    }

    //////////////////////////////////////////////////
    //        Settings block: URLs and Radio        //
    //////////////////////////////////////////////////

    private static final String RADIO_STREAM_URL = "AP_PREF_029";
    private static final String TICKET_URL = "AP_PREF_030";
    private static final String SPONSOR_WEB_URL = "AP_PREF_031";
    private static final String PRESENCE_URL = "AP_PREF_032";
    private static final String DISCOVER_LOGO_WEB_URL = "AP_PREF_033";
    private static final String HOMESCREEN_LOGO_IMAGE_URL = "AP_PREF_034";
    private static final String RADIO_INFO_URL = "AP_PREF_035";
    private static final String RADIO_HISTORY_ENABLED = "AP_PREF_036";
    private static final String SPOTIFY_CLIENT_ID = "AP_PREF_037";
    private static final String SPOTIFY_REDIRECT_URI = "AP_PREF_038";
    private static final String SPOTIFY_PLAYLIST_URI = "AP_PREF_039";
    private static final String SOUNDCLOUD_PLAYLIST_URL = "AP_PREF_040";

    public String getRadioStreamUrl() {
        return getString(RADIO_STREAM_URL, getResString(R.string.AP_RADIO_STREAM_URL));
    }

    public void putRadioStreamUrl(String url) {
        putString(RADIO_STREAM_URL, url);
    }

    public String getTicketUrl() {
        return getString(TICKET_URL, getResString(R.string.AP_TICKET_URL));
    }

    public void putTicketUrl(String url) {
        putString(TICKET_URL, url);
    }

    public String getSponsorWebUrl() {
        return getString(SPONSOR_WEB_URL, getResString(R.string.AP_SPONSOR_WEB_URL));
    }

    public void putSponsorWebUrl(String url) {
        putString(SPONSOR_WEB_URL, url);
    }

    /**
     * Must end in "/": request paths are appended to it.
     */
    public String getPresenceUrl() {
        return getString(PRESENCE_URL, getResString(R.string.AP_PRESENCE_URL));
    }

    public void putPresenceUrl(String url) {
        putString(PRESENCE_URL, url);
    }

    public String getDiscoverLogoWebUrl() {
        return getString(DISCOVER_LOGO_WEB_URL, getResString(R.string.AP_DISCOVER_LOGO_WEB_URL));
    }

    public void putDiscoverLogoWebUrl(String url) {
        putString(DISCOVER_LOGO_WEB_URL, url);
    }

    public String getHomescreenLogoImageUrl() {
        return getString(HOMESCREEN_LOGO_IMAGE_URL, getResString(R.string.AP_HOMESCREEN_LOGO_IMAGE_URL));
    }

    public void putHomescreenLogoImageUrl(String url) {
        putString(HOMESCREEN_LOGO_IMAGE_URL, url);
    }

    public String getRadioInfoUrl() {
        return getString(RADIO_INFO_URL, getResString(R.string.AP_RADIO_INFO_URL));
    }

    public void putRadioInfoUrl(String url) {
        putString(RADIO_INFO_URL, url);
    }

    public boolean getRadioHistoryEnabled() {
        return getBoolean(RADIO_HISTORY_ENABLED, getResBoolean(R.bool.AP_RADIO_HISTORY_ENABLED));
    }

    public void putRadioHistoryEnabled(boolean enabled) {
        putBoolean(RADIO_HISTORY_ENABLED, enabled);
    }

    public String getSpotifyClientId() {
        return getString(SPOTIFY_CLIENT_ID, getResString(R.string.AP_SPOTIFY_CLIENT_ID));
    }

    public void putSpotifyClientId(String clientId) {
        putString(SPOTIFY_CLIENT_ID, clientId);
    }

    public String getSpotifyRedirectUri() {
        return getString(SPOTIFY_REDIRECT_URI, getResString(R.string.AP_SPOTIFY_REDIRECT_URI));
    }

    public void putSpotifyRedirecUri(String uri) {
        putString(SPOTIFY_REDIRECT_URI, uri);
    }

    public String getSpotifyPlaylistUri() {
        return getString(SPOTIFY_PLAYLIST_URI, getResString(R.string.AP_SPOTIFY_PLAYLIST_URI));
    }

    public void putSpotifyPlaylistUri(String uri) {
        putString(SPOTIFY_PLAYLIST_URI, uri);
    }

    public String getSoundcloudPlaylistUrl() {
        return getString(SOUNDCLOUD_PLAYLIST_URL, getResString(R.string.AP_SOUNDCLOUD_PLAYLIST_URL));
    }

    public void putSoundcloudPlaylistUrl(String url) {
        putString(SOUNDCLOUD_PLAYLIST_URL, url);
    }

    //////////////////////////////////////////////////
    //        Settings block: Keys                  //
    //////////////////////////////////////////////////

    private static final String PRESENCE_TOKEN = "AP_PREF_041";
    private static final String PRESENCE_EXPOSITION_ID = "AP_PREF_042";
    private static final String USE_PRESENCE_TEST_INFO = "AP_PREF_043";
    private static final String AXS_PARTNER_ID = "AP_PREF_044";
    private static final String AXS_CLIENT_ID = "AP_PREF_045";
    private static final String AXS_CLIENT_SECRET = "AP_PREF_046";

    public String getPresenceToken() {
        return getString(PRESENCE_TOKEN, getResString(R.string.AP_PRESENCE_TOKEN));
    }

    public void putPresenceToken(String token) {
        putString(PRESENCE_TOKEN, token);
    }

    public long getPresenceExpositionId() {
        return getLong(PRESENCE_EXPOSITION_ID, getResInteger(R.integer.AP_PRESENCE_EXPOSITION_ID));
    }

    public void putPresenceExpositionId(long expositionId) {
        putLong(PRESENCE_EXPOSITION_ID, expositionId);
    }

    public void putShouldUsePresenceTestInfo(boolean useTestInfo) {
        putBoolean(USE_PRESENCE_TEST_INFO, useTestInfo);
    }

    public String getAxsPartnerId() {
        return getString(AXS_PARTNER_ID, getResString(R.string.AP_AXS_PARTNER_ID));
    }

    public void setAxsPartnerId(String partnerId) {
        putString(AXS_PARTNER_ID, partnerId);
    }

    public String getAxsClientId() {
        return getString(AXS_CLIENT_ID, getResString(R.string.AP_AXS_CLIENT_ID));
    }

    public void setAxsClientId(String clientId) {
        putString(AXS_CLIENT_ID, clientId);
    }

    public String getAxsClientSecret() {
        return getString(AXS_CLIENT_SECRET, getResString(R.string.AP_AXS_CLIENT_SECRET));
    }

    public void setAxsClientSecret(String clientSecret) {
        putString(AXS_CLIENT_SECRET, clientSecret);
    }

    //////////////////////////////////////////////////
    //        Settings block: Features              //
    //////////////////////////////////////////////////

    private static final String USE_MASTER_APP_NEWS = "AP_PREF_047";
    private static final String DISCOVER_STAGE_ID = "AP_PREF_048";
    private static final String DISCOVER_SPLASH_IMAGE_ENABLED = "AP_PREF_049";
    private static final String EVENT_REVIEWS_ENABLED = "AP_PREF_050";
    private static final String DISCOVER_POI_CATEGORY_ID = "AP_PREF_051";
    private static final String TBD_EVENTS_ENABLED = "AP_PREF_052";
    private static final String GRID_VIEW_ENABLED = "AP_PREF_053";
    private static final String SHOW_SCHEDULE_COUNTS = "AP_PREF_054";
    private static final String LIKES_ENABLED = "AP_PREF_055";
    private static final String ARTIST_SHARING_ENABLED = "AP_PREF_056";
    private static final String POI_SHARING_ENABLED = "AP_PREF_057";
    private static final String STAGE_SHARING_ENABLED = "AP_PREF_058";
    private static final String PARKING_SHARING_ENABLED = "AP_PREF_059";
    private static final String LINEUP_SPONSORS_ENABLED = "AP_PREF_060";
    private static final String POI_SPONSORS_ENABLED = "AP_PREF_061";
    private static final String SHOW_ASSOCIATED_PERFORMERS = "AP_PREF_062";
    private static final String MULTI_PERFORMER_EVENT_CELL_ENABLED = "AP_PREF_063";

    public boolean hasUseMasterAppNewsEnabled() {
        return getBoolean(USE_MASTER_APP_NEWS, getResBoolean(R.bool.AP_USE_MASTER_APP_NEWS));
    }

    public void putUseMasterAppNewsEnabled(boolean enabled) {
        putBoolean(USE_MASTER_APP_NEWS, enabled);
    }

    public void putDiscoverStageId(long stageId) {
        putLong(DISCOVER_STAGE_ID, stageId);
    }

    public void putDiscoverSplashImageEnabled(boolean enabled) {
        putBoolean(DISCOVER_SPLASH_IMAGE_ENABLED, enabled);
    }

    public boolean getEventReviewsEnabled() {
        return getBoolean(EVENT_REVIEWS_ENABLED, getResBoolean(R.bool.AP_EVENT_REVIEWS_ENABLED));
    }

    public void setEventReviewsEnabled(boolean enabled) {
        putBoolean(EVENT_REVIEWS_ENABLED, enabled);
    }

    public int getDiscoverPOICategoryId() {
        return getInt(DISCOVER_POI_CATEGORY_ID, getResInteger(R.integer.AP_DISCOVER_POI_CATEGORY_ID));
    }

    public void putDiscoverPOICategoryId(int categoryId) {
        putInt(DISCOVER_POI_CATEGORY_ID, categoryId);
    }

    public boolean isTbdEventsEnabled() {
        return getBoolean(TBD_EVENTS_ENABLED, getResBoolean(R.bool.AP_TBD_EVENTS_ENABLED));
    }

    public void putTbdEventsEnabled(boolean enabled) {
        putBoolean(TBD_EVENTS_ENABLED, enabled);
    }

    public boolean isGridViewEnabled() {
        return getBoolean(GRID_VIEW_ENABLED, getResBoolean(R.bool.AP_GRID_VIEW_ENABLED));
    }

    public void setGridViewEnabled(boolean enabled) {
        putBoolean(GRID_VIEW_ENABLED, enabled);
    }

    public boolean showScheduleCounts() {
        return getBoolean(SHOW_SCHEDULE_COUNTS, getResBoolean(R.bool.AP_SHOW_SCHEDULE_COUNTS));
    }

    public void setShowScheduleCounts(boolean show) {
        putBoolean(SHOW_SCHEDULE_COUNTS, show);
    }

    public boolean hasLikesEnabled() {
        return getBoolean(LIKES_ENABLED, getResBoolean(R.bool.AP_LIKES_ENABLED));
    }

    public void setLikesEnabled(boolean enabled) {
        putBoolean(LIKES_ENABLED, enabled);
    }

    public boolean isArtistSharingEnabled() {
        return getBoolean(ARTIST_SHARING_ENABLED, getResBoolean(R.bool.AP_ARTIST_SHARING_ENABLED));
    }

    public void setArtistSharingEnabled(boolean enabled) {
        putBoolean(ARTIST_SHARING_ENABLED, enabled);
    }

    public boolean isPoiSharingEnabled() {
        return getBoolean(POI_SHARING_ENABLED, getResBoolean(R.bool.AP_POI_SHARING_ENABLED));
    }

    public void setPoiSharingEnabled(boolean enabled) {
        putBoolean(POI_SHARING_ENABLED, enabled);
    }

    public boolean isStageSharingEnabled() {
        return getBoolean(STAGE_SHARING_ENABLED, getResBoolean(R.bool.AP_STAGE_SHARING_ENABLED));
    }

    public void setStageSharingEnabled(boolean enabled) {
        putBoolean(STAGE_SHARING_ENABLED, enabled);
    }

    public void setParkingSharingEnabled(boolean enabled) {
        putBoolean(PARKING_SHARING_ENABLED, enabled);
    }

    public boolean isLineupSponsorsEnabled() {
        return getBoolean(LINEUP_SPONSORS_ENABLED, getResBoolean(R.bool.AP_LINEUP_SPONSORS_ENABLED));
    }

    public void setLineupSponsorsEnabled(boolean enabled) {
        putBoolean(LINEUP_SPONSORS_ENABLED, enabled);
    }

    public boolean isPOISponsorsEnabled() {
        return getBoolean(POI_SPONSORS_ENABLED, getResBoolean(R.bool.AP_POI_SPONSORS_ENABLED));
    }

    public void setPOISponsorsEnabled(boolean enabled) {
        putBoolean(POI_SPONSORS_ENABLED, enabled);
    }

    public boolean getShowAssociatedPerformers() {
        return getBoolean(SHOW_ASSOCIATED_PERFORMERS, getResBoolean(R.bool.AP_SHOW_ASSOCIATED_PERFORMERS));
    }

    public void setShowAssociatedPerformers(boolean show) {
        putBoolean(SHOW_ASSOCIATED_PERFORMERS, show);
    }

    public boolean getMultiPerformerEventCellEnabled() {
        return getBoolean(MULTI_PERFORMER_EVENT_CELL_ENABLED, getResBoolean(R.bool.AP_MULTI_PERFORMER_EVENT_CELL_ENABLED));
    }

    public void setMultiPerformerEventCellEnabled(boolean enabled) {
        putBoolean(MULTI_PERFORMER_EVENT_CELL_ENABLED, enabled);
    }

    //////////////////////////////////////////////////
    //        Runtime state                         //
    //////////////////////////////////////////////////

    private static final String FIRST_RUN = "AP_PREF_064";
    private static final String SYNC_LOGGED_IN = "AP_PREF_065";
    private static final String SYNC_USERNAME = "AP_PREF_066";
    private static final String SYNC_PASSWORD = "AP_PREF_067";
    private static final String POSTED_PUSH_TOKEN_TO_CITIZEN = "AP_PREF_068";
    private static final String POSTED_TOKEN_TO_COLOCATOR = "AP_PREF_069";
    private static final String RETRY_PUSH_REGISTRATION = "AP_PREF_070";
    private static final String PRESENCE_CONFIGURATION_ETAG = "AP_PREF_071";
    private static final String COMPLETED_FORM = "AP_PREF_072_";
    private static final String SCHEDULE_ADDED = "AP_PREF_073";
    private static final String SCHEDULE_REMOVED = "AP_PREF_074";

    /**
     * True until the first package import for this app has finished.
     */
    public boolean isFirstRun() {
        return getBoolean(FIRST_RUN, true);
    }

    /**
     * Marks the first run as done.
     */
    public void markFirstRun() {
        putBoolean(FIRST_RUN, false);
    }

    public void resetFirstRun() {
        putBoolean(FIRST_RUN, true);
    }

    public boolean isSyncLoggedIn() {
        return getBoolean(SYNC_LOGGED_IN, false);
    }

    public void setSyncLoggedIn(boolean loggedIn) {
        putBoolean(SYNC_LOGGED_IN, loggedIn);
    }

    public String getSyncUsername() {
        return getString(SYNC_USERNAME, null);
    }

    public void setSyncUsername(String username) {
        putString(SYNC_USERNAME, username);
    }

    public String getSyncPassword() {
        return getString(SYNC_PASSWORD, null);
    }

    public void setSyncPassword(String password) {
        putString(SYNC_PASSWORD, password);
    }

    public boolean postedPushTokenToCitizen() {
        return getBoolean(POSTED_PUSH_TOKEN_TO_CITIZEN, false);
    }

    public void setPostedPushTokenToCitizen(boolean posted) {
        putBoolean(POSTED_PUSH_TOKEN_TO_CITIZEN, posted);
    }

    public boolean didPostTokenToCoLocator() {
        return getBoolean(POSTED_TOKEN_TO_COLOCATOR, false);
    }

    public void postedTokenToCoLocator(boolean posted) {
        putBoolean(POSTED_TOKEN_TO_COLOCATOR, posted);
    }

    public boolean getRetryPushRegistration() {
        return getBoolean(RETRY_PUSH_REGISTRATION, false);
    }

    public void putRetryPushRegistration(boolean retry) {
        putBoolean(RETRY_PUSH_REGISTRATION, retry);
    }

    /**
     * Empty until a configuration response with an ETag was stored.
     */
    public String getPresenceConfigurationEtag() {
        return getString(PRESENCE_CONFIGURATION_ETAG, "");
    }

    public void setPresenceConfigurationEtag(String etag) {
        putString(PRESENCE_CONFIGURATION_ETAG, etag);
    }

    public boolean hasCompletedForm(int formId) {
        return getBoolean(COMPLETED_FORM + formId, false);
    }

    public void setCompletedFormId(int formId) {
        putBoolean(COMPLETED_FORM + formId, true);
    }

    /**
     * Keeps the event ids added to and removed from the schedule since they were last read, as
     * comma separated lists; an id is only ever in one of the two.
     */
    public void updateScheduleAdded(String eventId) {
        moveScheduleId(eventId, SCHEDULE_REMOVED, SCHEDULE_ADDED);
    }

    public void updateScheduleRemoved(String eventId) {
        moveScheduleId(eventId, SCHEDULE_ADDED, SCHEDULE_REMOVED);
    }

    private void moveScheduleId(String eventId, String fromKey, String toKey) {
        Set<String> from = new LinkedHashSet<>();
        Set<String> to = new LinkedHashSet<>();
        String fromIds = getString(fromKey, "");
        String toIds = getString(toKey, "");
        if (!fromIds.isEmpty()) {
            for (String id : fromIds.split(",")) from.add(id);
        }
        if (!toIds.isEmpty()) {
            for (String id : toIds.split(",")) to.add(id);
        }

        from.remove(eventId);
        to.add(eventId);
        putString(fromKey, TextUtils.join(",", from));
        putString(toKey, TextUtils.join(",", to));
    }

    //////////////////////////////////////////////////
    //        Build-time configuration              //
    //////////////////////////////////////////////////

    public int getLineupTabSort(LineupTab tab) {
        return getResInteger(tab.sortResId);
    }

    public String getLineupTabTitle(LineupTab tab) {
        return getResString(tab.titleResId);
    }

    public int getSocialTabSort(SocialTab tab) {
        return getResInteger(tab.sortResId);
    }

    public int getProfileTabSort(ProfileTab tab) {
        return getResInteger(tab.sortResId);
    }

    /**
     * The LiveOrder slug for a button tag, from "tag=slug" entries of R.array.AP_LIVE_ORDER_SLUGS;
     * null when the tag has none.
     */
    public String getLiveOrderSlug(String tag) {
        for (String entry : getResStringArray(R.array.AP_LIVE_ORDER_SLUGS)) {
            int split = entry.indexOf('=');
            if (split > 0 && entry.substring(0, split).equals(tag)) {
                return entry.substring(split + 1);
            }
        }
        return null;
    }

    public long getSplashDisplayTime() {
        return getResInteger(R.integer.AP_SPLASH_DISPLAY_TIME);
    }

    public int getFestToggleSelectedColor() {
        return getResColor(R.color.AP_FEST_TOGGLE_SELECTED_COLOR);
    }

    public int getEatDrinkIndex() {
        return getResInteger(R.integer.AP_EAT_DRINK_INDEX);
    }

    public int getMyMenuSortOrder() {
        return getResInteger(R.integer.AP_MY_MENU_SORT_ORDER);
    }

    public int getOnSiteFeedTypeId() {
        return getResInteger(R.integer.AP_ONSITE_FEED_TYPE_ID);
    }

    public int getScavengerHuntScansToWin() {
        return getResInteger(R.integer.AP_SCAVENGER_HUNT_SCANS_TO_WIN);
    }

    public String getBuyTicketsDeepLink() {
        return getResString(R.string.AP_BUY_TICKETS_DEEP_LINK);
    }

    public boolean hasBuyTicketsDeepLink() {
        return !TextUtils.isEmpty(getBuyTicketsDeepLink());
    }

    public String getFaqWebViewUrl() {
        return getResString(R.string.AP_FAQ_WEBVIEW_URL);
    }

    public String getSocialWebViewUrl() {
        return getResString(R.string.AP_SOCIAL_WEBVIEW_URL);
    }

    public String getLokaliseApiToken() {
        return getResString(R.string.AP_LOKALISE_API_TOKEN);
    }

    public String getLokaliseProjectId() {
        return getResString(R.string.AP_LOKALISE_PROJECT_ID);
    }

    public String getParseApplicationId() {
        return getResString(R.string.AP_PARSE_APPLICATION_ID);
    }

    public String getParseClientKey() {
        return getResString(R.string.AP_PARSE_CLIENT_KEY);
    }

    public boolean isLocalizedPackage() { return getResBoolean(R.bool.AP_LOCALIZED_PACKAGE); }

    public boolean hasProximityFrameworkEnabled() { return getResBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED); }

    public boolean hasMyMenuEnabled() { return getResBoolean(R.bool.AP_MY_MENU_ENABLED); }

    public boolean hasMyMenuVendorsEnabled() { return getResBoolean(R.bool.AP_MY_MENU_VENDORS_ENABLED); }

    public boolean hasPushTagsEnabled() { return getResBoolean(R.bool.AP_PUSH_TAGS_ENABLED); }

    public boolean hasBackgroundAudioEnabled() { return getResBoolean(R.bool.AP_BACKGROUND_AUDIO_ENABLED); }

    public boolean hasStagesSortedAlphabetically() { return getResBoolean(R.bool.AP_STAGES_SORTED_ALPHABETICALLY); }

    public boolean hasTicketListViewText() { return getResBoolean(R.bool.AP_TICKET_LIST_VIEW_TEXT); }

    public boolean hideEventTypeColor() { return getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLOR); }

    public boolean hideTicketsInCountdown() { return getResBoolean(R.bool.AP_HIDE_TICKETS_IN_COUNTDOWN); }

    public boolean includeNotificationsSection() { return getResBoolean(R.bool.AP_INCLUDE_NOTIFICATIONS_SECTION); }

    public boolean isDiscoverFeaturedArtistsEnabled() { return getResBoolean(R.bool.AP_DISCOVER_FEATURED_ARTISTS_ENABLED); }

    public boolean isDiscoverFeaturedEventsEnabled() { return getResBoolean(R.bool.AP_DISCOVER_FEATURED_EVENTS_ENABLED); }

    public boolean isDiscoverFeaturedNewsEnabled() { return getResBoolean(R.bool.AP_DISCOVER_FEATURED_NEWS_ENABLED); }

    public boolean isDiscoverFeaturedPOIsEnabled() { return getResBoolean(R.bool.AP_DISCOVER_FEATURED_POIS_ENABLED); }

    public boolean isDiscoverHighestRatedVendorsEnabled() { return getResBoolean(R.bool.AP_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED); }

    public boolean isDiscoverLineupEnabled() { return getResBoolean(R.bool.AP_DISCOVER_LINEUP_ENABLED); }

    public boolean isDiscoverMostLikedEnabled() { return getResBoolean(R.bool.AP_DISCOVER_MOST_LIKED_ENABLED); }

    public boolean isDiscoverMostScheduledEnabled() { return getResBoolean(R.bool.AP_DISCOVER_MOST_SCHEDULED_ENABLED); }

    public boolean isDiscoverPOICategoriesEnabled() { return getResBoolean(R.bool.AP_DISCOVER_POI_CATEGORIES_ENABLED); }

    public boolean isDiscoverOrderShuffled() { return getResBoolean(R.bool.AP_DISCOVER_ORDER_SHUFFLED); }

    public boolean isLoadDiscoverFeaturedArtistsRandom() { return getResBoolean(R.bool.AP_DISCOVER_FEATURED_ARTISTS_RANDOM); }

    public boolean isFaqDisabledInSocial() { return getResBoolean(R.bool.AP_FAQ_DISABLED_IN_SOCIAL); }

    public boolean isFaqWebview() { return getResBoolean(R.bool.AP_FAQ_WEBVIEW); }

    public boolean isSocialDisabledInSocial() { return getResBoolean(R.bool.AP_SOCIAL_DISABLED_IN_SOCIAL); }

    public boolean isFilteringTypelistToWhen() { return getResBoolean(R.bool.AP_FILTERING_TYPELIST_TO_WHEN); }

    public boolean isMenuWeatherDataEnabled() { return getResBoolean(R.bool.AP_MENU_WEATHER_DATA_ENABLED); }

    public boolean isMyScheduleExcludedFromLineupTab() { return getResBoolean(R.bool.AP_MY_SCHEDULE_EXCLUDED_FROM_LINEUP_TAB); }

    public boolean isPhotobingoRandomized() { return getResBoolean(R.bool.AP_PHOTOBINGO_RANDOMIZED); }

    public boolean isRadioHistoryPlaySearchEnabled() { return getResBoolean(R.bool.AP_RADIO_HISTORY_PLAY_SEARCH_ENABLED); }

    public boolean isSpinnerDisabledInLineup() { return getResBoolean(R.bool.AP_SPINNER_DISABLED_IN_LINEUP); }

    public boolean photoSpinnerModeEnabled() { return getResBoolean(R.bool.AP_PHOTO_SPINNER_MODE_ENABLED); }

    public boolean getAlwaysShowParticipantNames() { return getResBoolean(R.bool.AP_ALWAYS_SHOW_PARTICIPANT_NAMES); }

    public boolean getRadioSharingEnabled() { return getResBoolean(R.bool.AP_RADIO_SHARING_ENABLED); }

    public boolean getShouldFilterMySchedule() { return getResBoolean(R.bool.AP_FILTER_MY_SCHEDULE); }

    public boolean getShouldRemoveLineup() { return getResBoolean(R.bool.AP_REMOVE_LINEUP); }

    public boolean getShouldRemoveMySchedule() { return getResBoolean(R.bool.AP_REMOVE_MY_SCHEDULE); }

    public boolean getShouldRemoveWhatsHot() { return getResBoolean(R.bool.AP_REMOVE_WHATS_HOT); }

    public boolean getShouldRemoveWhere() { return getResBoolean(R.bool.AP_REMOVE_WHERE); }

    public boolean getShouldShowSocialActionbarLogo() { return getResBoolean(R.bool.AP_SHOW_SOCIAL_ACTIONBAR_LOGO); }

    public boolean getShouldShowSponsorMenuItem() { return getResBoolean(R.bool.AP_SHOW_SPONSOR_MENU_ITEM); }

    public boolean getShouldShowTypesTab() { return getResBoolean(R.bool.AP_SHOW_TYPES_TAB); }

    public boolean getShowSelectedDayEvents() { return getResBoolean(R.bool.AP_SHOW_SELECTED_DAY_EVENTS); }

    public boolean getShowSocialListHeader() { return getResBoolean(R.bool.AP_SHOW_SOCIAL_LIST_HEADER); }

    public boolean getSponsorsTabEnabled() { return getResBoolean(R.bool.AP_SPONSORS_TAB_ENABLED); }

    public boolean getTimesShowToday() { return getResBoolean(R.bool.AP_TIMES_SHOW_TODAY); }

    public boolean shouldHidePOIInstagram() { return getResBoolean(R.bool.AP_HIDE_POI_INSTAGRAM); }

    public boolean shouldShowCountdown() { return getResBoolean(R.bool.AP_SHOW_COUNTDOWN); }

    public boolean shouldShowCustomTextInMarquee() { return getResBoolean(R.bool.AP_SHOW_CUSTOM_TEXT_IN_MARQUEE); }

    public boolean shouldShowExcludedPOIs() { return getResBoolean(R.bool.AP_SHOW_EXCLUDED_POIS); }

    public boolean shouldShowPoiDetailSubtypes() { return getResBoolean(R.bool.AP_SHOW_POI_DETAIL_SUBTYPES); }

    public boolean shouldShowTwitterHashtagInCountdown() { return getResBoolean(R.bool.AP_SHOW_TWITTER_HASHTAG_IN_COUNTDOWN); }

    public boolean shouldSortFeaturedPoisAlphabetically() { return getResBoolean(R.bool.AP_SORT_FEATURED_POIS_ALPHABETICALLY); }

    public boolean shouldUseDefaultMultiArtistText() { return getResBoolean(R.bool.AP_USE_DEFAULT_MULTI_ARTIST_TEXT); }

    public boolean showCustomNewsOverlayText() { return getResBoolean(R.bool.AP_SHOW_CUSTOM_NEWS_OVERLAY_TEXT); }

    public boolean showFacebookLogin() { return getResBoolean(R.bool.AP_SHOW_FACEBOOK_LOGIN); }

    public boolean showMyMenuDollarSign() { return getResBoolean(R.bool.AP_SHOW_MY_MENU_DOLLAR_SIGN); }

    public boolean showResetMap() { return getResBoolean(R.bool.AP_SHOW_RESET_MAP); }

    public boolean soundcloudDiscoverEnabled() { return getResBoolean(R.bool.AP_SOUNDCLOUD_DISCOVER_ENABLED); }
}
