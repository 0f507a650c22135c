/*
 * Reads a settings JSON object with Gson's streaming JsonReader and writes its values into the
 * app's preference stores. SettingsLoader.parseModel walks the top-level fields and routes each by
 * name. An AppSpecific block goes to AppSpecificSettingsParser. A named subpackage block gets a
 * new BaseSettingsLoader subclass, which parses it and stores each value through its storeValue.
 * Other names use the inherited parser map and fill the returned ContentValues. Each storeValue
 * maps known keys to typed setters and sends any other key to AppSpecificSettingsParser.putValue,
 * and since some subpackages write the same preference, the block read later overwrites the
 * earlier one.
 */
package com.bridania.master.dispatch;

import android.annotation.TargetApi;
import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.PreferenceModelLoader;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.AppSpecificPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.SocialPreferences;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DispatchSettings {
    /**
     * Also listed as a supported subpackage, so a nested object under this name reaches
     * getSettingsModelLoader, falls to its last branch and is read by NoOpSettingsLoader, which
     * stores nothing.
     */
    public static final String KEY_SETTINGS = "Settings";

    public static final String TAG = DispatchSettings.class.getSimpleName();

    /**
     * Shared instance for callers. The constructor is protected, so outside this package only a
     * subclass can create another.
     */
    public static final DispatchSettings.SettingsLoader LOADER = new SettingsLoader();

    /**
     * Top-level loader. Values from subpackage blocks are persisted while the object is being
     * read. Only fields handled by the inherited parser map end up in the ContentValues that
     * parseModel returns, so a caller never sees subpackage values in that result.
     */
    public static class SettingsLoader extends PreferenceModelLoader {

        /**
         * Field names in the settings object that select a subpackage. parseModel matches them
         * exactly through getSupportedSubpackages, while getSettingsModelLoader compares them
         * ignoring case, so "general" in the JSON is not treated as a subpackage.
         */
        public static final String KEY_SETTINGS_APP_SPECIFIC = "AppSpecific";
        public static final String KEY_SETTINGS_GENERAL = "General";
        public static final String KEY_SETTINGS_URLS = "URLs";
        public static final String KEY_SETTINGS_SOCIAL = "Social";
        public static final String KEY_SETTINGS_RADIO = "Radio";
        public static final String KEY_SETTINGS_KEYS = "Keys";
        public static final String KEY_SETTINGS_FEATURES = "Features";
        public static final String KEY_SETTINGS_TABS = "Tabs";

        protected SettingsLoader() {}

        @Override
        public Collection<String> getSupportedSubpackages() {
            // Rebuilt on every call and checked up to twice per field in parseModel. Order carries
            // no meaning because only contains is used on it. AppSpecific must stay in the list
            // for its dedicated branch in parseModel to fire; without it that name falls through
            // to the parser-map lookup.
            return Arrays.asList(KEY_SETTINGS, KEY_SETTINGS_GENERAL, KEY_SETTINGS_RADIO, KEY_SETTINGS_URLS, KEY_SETTINGS_SOCIAL, KEY_SETTINGS_KEYS, KEY_SETTINGS_FEATURES, KEY_SETTINGS_TABS, KEY_SETTINGS_APP_SPECIFIC);
        }

        /**
         * Expects the reader to be positioned at the start of an object. When parsing succeeds,
         * the reader is left just past the matching end. db is only passed on to each subpackage
         * loader. updateGlobalSettings is only passed to persistValues, where it decides which
         * preference stores the subpackage values can reach. Any exception, including from
         * malformed JSON, is swallowed by the outer catch, and whatever was collected so far is
         * returned.
         */
        public ContentValues parseModel(JsonReader reader, Database db, boolean updateGlobalSettings) throws IOException {
            // A set, so a name that appears more than once in the object is recorded once.
            Set<String> unknownFieldNames = new HashSet<String>();
            // Filled only by the top-level parsers from the inherited map. Subpackage values are
            // stored directly and never land here.
            ContentValues values = new ContentValues();

            try {
                // If the reader is not at an object this throws, and the outer catch returns the
                // still-empty values.
                reader.beginObject();

                // hasNext turns false at the closing brace, which endObject below then consumes.
                while(reader.hasNext()) {
                    String name = null;

                    try {
                        // If the next token is a value rather than a name, nextName throws and
                        // skipValue consumes that value. This is also how a subpackage value that
                        // was neither null nor an object gets consumed; see the continue further
                        // down.
                        name = reader.nextName();
                    } catch (Exception e) {
                        reader.skipValue();
                        continue;
                    }

                    // Checked before the generic subpackage branch because AppSpecific is also in
                    // the supported list. Its entries go straight to the active app-specific
                    // preferences, bypassing persistValues and the updateGlobalSettings flag.
                    if (name.equals(KEY_SETTINGS_APP_SPECIFIC) && getSupportedSubpackages().contains(KEY_SETTINGS_APP_SPECIFIC)) {
                        new AppSpecificSettingsParser().parse(reader);
                        continue;
                    }

                    if (getSupportedSubpackages().contains(name)) {
                        // peek does not consume, so the value is still there for skipValue, for
                        // the loader, or for the next iteration.
                        JsonToken token = reader.peek();
                        // JsonToken.NULL has the name "NULL", which this case-insensitive compare
                        // matches, so an explicit null subpackage is consumed and ignored.
                        if (token == null || "null".equalsIgnoreCase(token.name())) {
                            reader.skipValue();
                            continue;
                        }
                        if (token == JsonToken.BEGIN_OBJECT) {
                            // A new loader for every block, so its parser map is built afresh each
                            // time. The Tabs name yields null and is handled by the skip below.
                            BaseSettingsLoader loader = getSettingsModelLoader(name);
                            if (loader != null) {
                                // The loader is handed to its own parseModel together with db. The
                                // ContentValues it returns are stored before the next field is
                                // read, so a later block that writes the same preference
                                // overwrites this one.
                                ContentValues vals = loader.parseModel(reader, loader, db);
                                loader.persistValues(vals, updateGlobalSettings);
                                continue;
                            }

                            reader.skipValue(); // skip the entire block when no loader handles it
                        }
                        // A value that is neither null nor an object, for example "General": "x",
                        // is left unread here. The next nextName call then throws on the string,
                        // and the catch above skips it, so the loop stays in step with the JSON.
                        continue;
                    }

                    // Specific cases for top level ones
                    ModelLoader.JsonParser parser = mParserMap.get(name);
                    // Names found neither in the subpackage list nor in the inherited parser map
                    // are recorded, and their value is skipped whole, whatever its shape.
                    if (parser == null) {
                        unknownFieldNames.add(name);
                        reader.skipValue();
                        continue;
                    }
                    try {
                        // The parser receives the shared values object. This is the only path by
                        // which a top-level field reaches the returned result.
                        parser.parse(reader, values);
                    } catch (Exception e) {
                        // log failure, but continue to other model
                        e.printStackTrace();
                    }

                }

                if (!unknownFieldNames.isEmpty()) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Unknown field names: ");
                    for (String fieldName : unknownFieldNames) {
                        msg.append(fieldName).append(" ");
                    }
                }


                // Runs only if the loop ended normally. After an exception, the reader is left
                // wherever it failed and the caller gets the partial values.
                reader.endObject();
            } catch (Exception e) {
            }

            return values;
        }

        /**
         * Maps a subpackage name, ignoring case, to a new loader instance. parseModel handles
         * AppSpecific before calling here, so that name never arrives from it.
         */
        public BaseSettingsLoader getSettingsModelLoader(String settingName) {
            if (KEY_SETTINGS_GENERAL.equalsIgnoreCase(settingName)) {
                return new GeneralSettingsLoader();    
            } else if (KEY_SETTINGS_URLS.equalsIgnoreCase(settingName)) {
                return new UrlsSettingsLoader();
            } else if (KEY_SETTINGS_SOCIAL.equalsIgnoreCase(settingName)) {
                return new SocialSettingsLoader();
            } else if (KEY_SETTINGS_RADIO.equalsIgnoreCase(settingName)) {
                return new RadioSettingsLoader();
            } else if (KEY_SETTINGS_KEYS.equalsIgnoreCase(settingName)) {
                return new KeysSettingsLoader();
            } else if (KEY_SETTINGS_FEATURES.equalsIgnoreCase(settingName)) {
                return new FeaturesSettingsLoader();
            } else if (KEY_SETTINGS_TABS.equalsIgnoreCase(settingName)) {
                // The caller treats null as "no loader" and skips the whole Tabs object, so tab
                // settings are not stored by this code.
                return null;
            } else {
                // From parseModel, only the Settings name reaches this branch. A direct caller
                // passing any other unrecognised name also gets the no-op loader, so the block is
                // still parsed and then dropped.
                return new NoOpSettingsLoader();    
            }
        }
    }

    /**
     * Common base for subpackage loaders. A subclass registers one parser per field name in its
     * constructor and maps each parsed key to a preference setter in storeValue, while
     * persistValues drives the storing. Every subclass builds each parser with the same name it is
     * registered under, and storeValue matches on those same names.
     */
    private static abstract class BaseSettingsLoader extends PreferenceModelLoader {

        protected BaseSettingsLoader() {}

        @TargetApi(11)
        public void persistValues(ContentValues vals, boolean updateGlobalSettings) {
            if (vals == null || vals.size() <= 0) {
                return;
            }

            for (Map.Entry<String, Object> entry : vals.valueSet()) {
                try {
                    // The value is passed through in the type its parser produced. Each storeValue
                    // branch casts it to match the parser registered for that key.
                    storeValue(entry.getKey(), entry.getValue(), updateGlobalSettings);
                } catch (ClassCastException cce) {
                    // skip values of an unexpected type
                } catch (Exception e) {
                    // log failure, but continue to other values
                    e.printStackTrace();
                }
            }

        }

        /**
         * The subclasses here fetch the active per-app stores only when updateGlobalSettings is
         * false, and most branches guard on the handle they use. The final else of each chain
         * hands unmatched keys to AppSpecificSettingsParser.putValue.
         */
        protected abstract void storeValue(String key, Object value, boolean updateGlobalSettings);

        @Override
        public Collection<String> getSupportedSubpackages() {
            // Empty: a subpackage loader declares no nested subpackages of its own.
            return Arrays.asList();
        }
    }

    // URLs settings
    public static class UrlsSettingsLoader extends BaseSettingsLoader {

        /**
         * Field names inside the URLs block. Each one registered below is also the key that
         * storeValue receives.
         */
        public static final String KEY_STREAM_URL = "StreamURL";
        public static final String KEY_TICKETS_URL = "TicketsUrl";
        public static final String KEY_SPONSOR_WEB_URL = "DiscoverSponsorLinkURL";
        public static final String KEY_PRESENCE_ENPOINT = "PresenceEndpoint";
        public static final String KEY_INSTAGRAM_NEWS_URL = "InstagramNews";
        public static final String KEY_INSTAGRAM_SOCIAL_URL = "InstagramSocial";
        public static final String KEY_TWITTER_NEWS_URL = "TwitterNews";
        public static final String KEY_TWITTER_SOCIAL_URL = "TwitterSocial";
        public static final String KEY_ACCOUNT_URL = "AccountCreationURL";
        public static final String KEY_YOUTUBE_CHANNEL_URL = "YoutubeChannelUrl";
        public static final String KEY_HOMESCREEN_LOGO_IMAGE_URL = "HomescreenLogoImageUrl";
        public static final String KEY_DISCOVER_LOGO_LINK_URL = "DiscoverLogoLinkURL";
        public static final String KEY_APP_SURVEY_URL = "AppSurveyUrl";
        public static final String KEY_SPOTIFY_SIGNUP_URL = "SpotifySignupUrl";

        protected UrlsSettingsLoader() {

            // Every URL is read as a string, which is why storeValue casts each value to String.
            // StreamURL is also registered by RadioSettingsLoader, and both write the same radio
            // stream preference, so whichever block appears later in the document wins.
            putParserHelper(KEY_STREAM_URL, new ModelLoader.JsonStringParser(KEY_STREAM_URL));
            putParserHelper(KEY_TICKETS_URL, new ModelLoader.JsonStringParser(KEY_TICKETS_URL));
            // AccountCreationURL has no branch in storeValue, so it ends in the final else and is
            // stored as a string under its own name in the app-specific preferences.
            putParserHelper(KEY_ACCOUNT_URL, new ModelLoader.JsonStringParser(KEY_ACCOUNT_URL));
            putParserHelper(KEY_SPONSOR_WEB_URL, new ModelLoader.JsonStringParser(KEY_SPONSOR_WEB_URL));
            putParserHelper(KEY_PRESENCE_ENPOINT, new ModelLoader.JsonStringParser(KEY_PRESENCE_ENPOINT));

            putParserHelper(KEY_INSTAGRAM_NEWS_URL, new ModelLoader.JsonStringParser(KEY_INSTAGRAM_NEWS_URL));
            putParserHelper(KEY_INSTAGRAM_SOCIAL_URL, new ModelLoader.JsonStringParser(KEY_INSTAGRAM_SOCIAL_URL));
            putParserHelper(KEY_TWITTER_NEWS_URL, new ModelLoader.JsonStringParser(KEY_TWITTER_NEWS_URL));
            putParserHelper(KEY_TWITTER_SOCIAL_URL, new ModelLoader.JsonStringParser(KEY_TWITTER_SOCIAL_URL));
            putParserHelper(KEY_DISCOVER_LOGO_LINK_URL, new ModelLoader.JsonStringParser(KEY_DISCOVER_LOGO_LINK_URL));
            putParserHelper(KEY_HOMESCREEN_LOGO_IMAGE_URL, new ModelLoader.JsonStringParser(KEY_HOMESCREEN_LOGO_IMAGE_URL));
            putParserHelper(KEY_APP_SURVEY_URL, new ModelLoader.JsonStringParser(KEY_APP_SURVEY_URL));
            putParserHelper(KEY_SPOTIFY_SIGNUP_URL, new ModelLoader.JsonStringParser(KEY_SPOTIFY_SIGNUP_URL));
        }

        @Override
        protected void storeValue(String key, Object value, boolean updateGlobalSettings) {
            GlobalPreferences globalPreferences = null;
            AppPreferences appPreferences = null;
            SocialPreferences socialPrefs = null;

            // All three handles stay null when updateGlobalSettings is true. Every branch
            // condition then fails, and each key goes to the final else.
            if (!updateGlobalSettings) {
                globalPreferences = PreferencesFactory.getGlobalPreferences();
            }

            if (!updateGlobalSettings) {
                appPreferences = PreferencesFactory.getActiveAppPreferences();
            }

            if (!updateGlobalSettings) {
                socialPrefs = PreferencesFactory.getActiveSocialPreferences();
            }

            if (KEY_STREAM_URL.equals(key) && appPreferences != null) {
                appPreferences.putRadioStreamUrl((String) value);
                return;
            } else if (KEY_TICKETS_URL.equals(key) && appPreferences != null) {
                appPreferences.putTicketUrl((String) value);
                return;
            } else if (KEY_SPONSOR_WEB_URL.equals(key) && appPreferences != null) {
                appPreferences.putSponsorWebUrl((String) value);
                return;
            } else if (KEY_PRESENCE_ENPOINT.equals(key) && appPreferences != null) {
                appPreferences.putPresenceUrl((String) value);
                return;
            } else if (KEY_INSTAGRAM_NEWS_URL.equals(key) && appPreferences != null) {
                socialPrefs.putgetInstagramNewsUrl((String) value);
                return;
            } else if (KEY_INSTAGRAM_SOCIAL_URL.equals(key) && appPreferences != null) {
                socialPrefs.putInstagramSocialUrl((String) value);
                return;
            } else if (KEY_TWITTER_NEWS_URL.equals(key) && appPreferences != null) {
                socialPrefs.putTwitterNewsUrl((String) value);
                return;
            } else if (KEY_TWITTER_SOCIAL_URL.equals(key) && appPreferences != null) {
                socialPrefs.putTwitterSocialUrl((String) value);
                return;
            } else if (KEY_DISCOVER_LOGO_LINK_URL.equals(key) && appPreferences != null) {
                appPreferences.putDiscoverLogoWebUrl((String) value);
                return;
            } else if (KEY_HOMESCREEN_LOGO_IMAGE_URL.equals(key) && appPreferences != null) {
                appPreferences.putHomescreenLogoImageUrl((String) value);
                return;
            } else if (KEY_APP_SURVEY_URL.equals(key) && appPreferences != null) {
                // AppSurveyUrl and SpotifySignupUrl are written to the global store rather than to
                // the active app's preferences.
                globalPreferences.setAppSurveyUrl((String) value);
                return;
            } else if (KEY_SPOTIFY_SIGNUP_URL.equals(key) && appPreferences != null) {
                globalPreferences.setSpotifySignupUrl((String) value);
                return;
            } else {
                // Unhandled keys go to the app specific preferences
                AppSpecificSettingsParser.putValue(key, value);
            }
        }
    }

    // General settings
    public static final class GeneralSettingsLoader extends BaseSettingsLoader {

        /**
         * Field names inside the General block.
         */
        public static final String KEY_FESTIVAL_NAME = "FestivalName";
        public static final String KEY_COUNTDOWN = "Countdown";
        public static final String KEY_MAP_PASSWORD = "ParkingMapPassword";
        public static final String KEY_TINT_COLOR = "TintColor";
        public static final String KEY_FESTIVAL_LOCATION = "FestivalLocation";
        public static final String KEY_FESTIVAL_TIME_ZONE = "FestivalTimeZone";
        public static final String KEY_SHOW_SPLASH_VIEW = "ShowSplashView";
        public static final String KEY_GEOFENCE_TEST_MODE = "GeofenceTestMode";
        public static final String KEY_LOCALIZED_PACKAGE = "LocalizedPackage";
        public static final String KEY_STAGE_ID = "StageId";
        public static final String KEY_ACCENT_COLOR = "AccentColor";
        public static final String KEY_BACKGROUND_SCAN_PERIOD = "BackgroundScanPeriod";
        public static final String KEY_BACKGROUND_SCAN_BETWEEN_PERIOD = "BackgroundScanBetweenPeriod";
        public static final String KEY_FOREGROUND_SCAN_PERIOD = "ForegroundScanPeriod";
        public static final String KEY_FOREGROUND_SCAN_BETWEEN_PERIOD = "ForegroundScanBetweenPeriod";
        public static final String KEY_REGION_EXIT_PERIOD = "RegionExitPeriod";
        public static final String KEY_FEATURED_POI_IDS = "FeaturedPOISubTypeIDs";
        public static final String KEY_POI_IDS_SORT_BY_TYPE = "POICategoriesToSortByType";
        public static final String KEY_VENUE_PIN_NAME = "VenuePinName";
        public static final String KEY_VENUE_PIN_COLOR = "VenuePinColor";
        public static final String KEY_LIVESTORY_URL = "LiveStoryUrl";
        public static final String KEY_CITIZEN_APP_ID = "CitizenAppId";
        public static final String KEY_DISCOVER_RESULTS_COUNT = "DiscoverResultsCount";
        public static final String KEY_COLOCATOR_APP_KEY = "CoLocatorAppKey";
        public static final String KEY_LIVECHAT_URL = "LiveChatUrl";
        public static final String KEY_LIVECHAT_REQUEST_URL = "LiveChatRequestUploadUrl";
        public static final String KEY_LIVECHAT_UPLOAD_URL = "LiveChatUploadPhotoUrl";
        public static final String KEY_LIVEORDER_URL = "LiveOrderURL";
        public static final String KEY_LIVECHAT_PUSH_BASE_URL = "LiveChatPushBaseUrl";
        public static final String KEY_UNIVERSAL_SEARCH_API_URL = "UniversalSearchApiUrl";

        /**
         * The parser type fixes the Java type that storeValue sees. Countdown and StageId arrive
         * as Long, and ShowSplashView, GeofenceTestMode and LocalizedPackage arrive as Boolean.
         * Every other field arrives as a String, including the scan periods and
         * DiscoverResultsCount, which storeValue converts to integers.
         */
        protected GeneralSettingsLoader() {
            putParserHelper(KEY_FESTIVAL_NAME, new ModelLoader.JsonStringParser(KEY_FESTIVAL_NAME));
            putParserHelper(KEY_COUNTDOWN, new ModelLoader.JsonLongParser(KEY_COUNTDOWN));
            // The same parking password setter is also reached from the Features block's
            // AlternateMapPassword, so the later of the two blocks decides the stored value.
            putParserHelper(KEY_MAP_PASSWORD, new ModelLoader.JsonStringParser(KEY_MAP_PASSWORD));
            // TintColor has no branch in storeValue, so it is kept as a string under its own name
            // in the app-specific preferences.
            putParserHelper(KEY_TINT_COLOR, new ModelLoader.JsonStringParser(KEY_TINT_COLOR));
            putParserHelper(KEY_FESTIVAL_LOCATION, new ModelLoader.JsonStringParser(KEY_FESTIVAL_LOCATION));
            putParserHelper(KEY_FESTIVAL_TIME_ZONE, new ModelLoader.JsonStringParser(KEY_FESTIVAL_TIME_ZONE));
            putParserHelper(KEY_SHOW_SPLASH_VIEW, new ModelLoader.JsonBooleanParser(KEY_SHOW_SPLASH_VIEW));
            putParserHelper(KEY_GEOFENCE_TEST_MODE, new ModelLoader.JsonBooleanParser(KEY_GEOFENCE_TEST_MODE));
            putParserHelper(KEY_LOCALIZED_PACKAGE, new ModelLoader.JsonBooleanParser(KEY_LOCALIZED_PACKAGE));
            putParserHelper(KEY_STAGE_ID, new ModelLoader.JsonLongParser(KEY_STAGE_ID));
            putParserHelper(KEY_ACCENT_COLOR, new ModelLoader.JsonStringParser(KEY_ACCENT_COLOR));

            putParserHelper(KEY_BACKGROUND_SCAN_PERIOD, new ModelLoader.JsonStringParser(KEY_BACKGROUND_SCAN_PERIOD));
            putParserHelper(KEY_BACKGROUND_SCAN_BETWEEN_PERIOD, new ModelLoader.JsonStringParser(KEY_BACKGROUND_SCAN_BETWEEN_PERIOD));
            putParserHelper(KEY_FOREGROUND_SCAN_PERIOD, new ModelLoader.JsonStringParser(KEY_FOREGROUND_SCAN_PERIOD));
            putParserHelper(KEY_FOREGROUND_SCAN_BETWEEN_PERIOD, new ModelLoader.JsonStringParser(KEY_FOREGROUND_SCAN_BETWEEN_PERIOD));
            putParserHelper(KEY_REGION_EXIT_PERIOD, new ModelLoader.JsonStringParser(KEY_REGION_EXIT_PERIOD));
            putParserHelper(KEY_FEATURED_POI_IDS, new ModelLoader.JsonStringParser(KEY_FEATURED_POI_IDS));
            putParserHelper(KEY_POI_IDS_SORT_BY_TYPE, new ModelLoader.JsonStringParser(KEY_POI_IDS_SORT_BY_TYPE));

            putParserHelper(KEY_VENUE_PIN_NAME, new ModelLoader.JsonStringParser(KEY_VENUE_PIN_NAME));
            putParserHelper(KEY_VENUE_PIN_COLOR, new ModelLoader.JsonStringParser(KEY_VENUE_PIN_COLOR));
            putParserHelper(KEY_LIVESTORY_URL, new ModelLoader.JsonStringParser(KEY_LIVESTORY_URL));
            putParserHelper(KEY_CITIZEN_APP_ID, new ModelLoader.JsonStringParser(KEY_CITIZEN_APP_ID));
            putParserHelper(KEY_DISCOVER_RESULTS_COUNT, new ModelLoader.JsonStringParser(KEY_DISCOVER_RESULTS_COUNT));
            putParserHelper(KEY_COLOCATOR_APP_KEY, new ModelLoader.JsonStringParser(KEY_COLOCATOR_APP_KEY));
            putParserHelper(KEY_LIVECHAT_URL, new ModelLoader.JsonStringParser(KEY_LIVECHAT_URL));
            putParserHelper(KEY_LIVECHAT_REQUEST_URL, new ModelLoader.JsonStringParser(KEY_LIVECHAT_REQUEST_URL));
            putParserHelper(KEY_LIVECHAT_UPLOAD_URL, new ModelLoader.JsonStringParser(KEY_LIVECHAT_UPLOAD_URL));
            putParserHelper(KEY_LIVEORDER_URL, new ModelLoader.JsonStringParser(KEY_LIVEORDER_URL));
            putParserHelper(KEY_LIVECHAT_PUSH_BASE_URL, new ModelLoader.JsonStringParser(KEY_LIVECHAT_PUSH_BASE_URL));
            putParserHelper(KEY_UNIVERSAL_SEARCH_API_URL, new ModelLoader.JsonStringParser(KEY_UNIVERSAL_SEARCH_API_URL));
        }

        @Override
        protected final void storeValue(String key, Object value, boolean updateGlobalSettings) {
            AppPreferences appPreferences = null;
            MapPreferences mapPreferences = null;
            GlobalPreferences globalPreferences = null;

            if (!updateGlobalSettings) {
                appPreferences = PreferencesFactory.getActiveAppPreferences();
            }

            if (!updateGlobalSettings) {
                mapPreferences = PreferencesFactory.getActiveMapPreferences();
            }

            if (!updateGlobalSettings) {
                globalPreferences = PreferencesFactory.getGlobalPreferences();
            }

            if (KEY_FESTIVAL_NAME.equals(key) && appPreferences != null) {
                appPreferences.putAppName((String) value);
                return;
            } else if (KEY_COUNTDOWN.equals(key) && appPreferences != null) {
                // The Long cast matches the JsonLongParser registered for Countdown. If the value
                // has any other type, it throws ClassCastException, which persistValues catches,
                // and this one key is skipped.
                appPreferences.putCountdown((Long) value);
                return;
            } else if (KEY_MAP_PASSWORD.equals(key) && mapPreferences != null) {
                mapPreferences.putParkingPassword((String) value);
                return;
            } else if (KEY_FESTIVAL_LOCATION.equals(key) && appPreferences != null) {
                appPreferences.putFestivalLocation((String) value);
                return;
            } else if (KEY_FESTIVAL_TIME_ZONE.equals(key) && appPreferences != null) {
                // One string feeds both the weather time zone and the festival time zone, so after
                // a load the two always hold the same zone.
                String timezone = (String) value;
                appPreferences.putWeatherTimezone(timezone);
                appPreferences.putFestivalTimezone(timezone);
                return;
            } else if (KEY_SHOW_SPLASH_VIEW.equals(key) && appPreferences != null) {
                appPreferences.putShowSplashView((Boolean) value);
                return;
            } else if (KEY_GEOFENCE_TEST_MODE.equals(key) && appPreferences != null) {
                appPreferences.setGeofenceTestMode((Boolean) value);
                return;
            } else if (KEY_GEOFENCE_TEST_MODE.equals(key) && appPreferences != null) {
                appPreferences.setGeofenceTestMode((Boolean) value);
                return;
            } else if (KEY_STAGE_ID.equals(key) && globalPreferences != null) {
                appPreferences.putStageId((Long) value);
                return;
            } else if (KEY_LOCALIZED_PACKAGE.equals(key) && appPreferences != null) {
                // parsed but not stored
                return;
            } else if (KEY_ACCENT_COLOR.equals(key) && appPreferences != null) {
                appPreferences.putAccentColor((String) value);
                return;
            } else if (KEY_BACKGROUND_SCAN_PERIOD.equals(key) && appPreferences != null) {
                try {
                    // Integer.parseInt turns the stored string into an int; for example "1100"
                    // becomes 1100. A non-numeric or null value throws, the stack trace is
                    // printed, and the setter is not called, so the earlier preference value is
                    // left unchanged.
                    appPreferences.setBackgroundScanPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_BACKGROUND_SCAN_BETWEEN_PERIOD.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setBackgroundScanBetweenPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_FOREGROUND_SCAN_PERIOD.equals(key) && appPreferences != null) {
                try {
                    // Same string-to-int conversion and failure handling as the background scan
                    // periods.
                    appPreferences.setForegroundScanPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_FOREGROUND_SCAN_BETWEEN_PERIOD.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setForegroundScanBetweenPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_REGION_EXIT_PERIOD.equals(key) && appPreferences != null) {
                try {
                    // "0" parses to 0 and is passed on as is; no range is checked here.
                    appPreferences.setRegionExitPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_FEATURED_POI_IDS.equals(key) && appPreferences != null) {
                try {
                    // Kept as the raw string; this method does not split or validate the id list.
                    appPreferences.putFeaturedPOIIds((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_POI_IDS_SORT_BY_TYPE.equals(key) && appPreferences != null) {
                try {
                    appPreferences.putPOIIdsToSortByType((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_VENUE_PIN_NAME.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setMapVenueName((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_VENUE_PIN_COLOR.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setMapVenueColor((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_LIVESTORY_URL.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setLiveStoryUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_CITIZEN_APP_ID.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setCitizenAppId((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_DISCOVER_RESULTS_COUNT.equals(key) && appPreferences != null) {
                try {
                    // Same conversion as the scan periods: "10" stores 10, while "ten" is printed
                    // and the count is left unchanged.
                    appPreferences.setDiscoverResultsCount(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_COLOCATOR_APP_KEY.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setCoLocatorAppKey((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_LIVECHAT_URL.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setLiveChatUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_LIVECHAT_REQUEST_URL.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setLiveChatRequestUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_LIVECHAT_UPLOAD_URL.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setLiveChatUploadUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_LIVEORDER_URL.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setLiveOrderUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_LIVECHAT_PUSH_BASE_URL.equals(key) && appPreferences != null) {
                try {
                    appPreferences.setLiveChatPushBaseUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (KEY_UNIVERSAL_SEARCH_API_URL.equals(key) && appPreferences != null) {
                try {
                    // Each of these setters is wrapped in its own try, so any failure is printed
                    // here and the method still returns. Without the wrap, persistValues would
                    // catch the exception instead.
                    appPreferences.setUniversalSearchApiUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else {
                // Unhandled keys go to the app specific preferences
                AppSpecificSettingsParser.putValue(key, value);
            }
        }
    }

    // Social settings
    private static final class SocialSettingsLoader extends BaseSettingsLoader {
        /**
         * Every social field is read as a string, and each name registered here has a matching
         * branch in storeValue, so none reach the app-specific fallback unless the social store is
         * missing.
         */
        protected SocialSettingsLoader() {
            // Name of the schedule facebook share namespace
            putParserHelper("FacebookNamespace", new ModelLoader.JsonStringParser("FacebookNamespace"));

            // Share URL Image String
            putParserHelper("FacebookScheduleIcon", new ModelLoader.JsonStringParser("FacebookScheduleIcon"));

            // Share URL Image String
            putParserHelper("FacebookLocationIcon", new ModelLoader.JsonStringParser("FacebookLocationIcon"));

            // Location Share Title String
            putParserHelper("FacebookLocationTitle", new ModelLoader.JsonStringParser("FacebookLocationTitle"));

            // Schedule Share Title String
            putParserHelper("FacebookScheduleTitle", new ModelLoader.JsonStringParser("FacebookScheduleTitle"));

            // Facebook user name
            putParserHelper("FacebookUserName", new ModelLoader.JsonStringParser("FacebookUserName"));

            // Facebook Page ID
            putParserHelper("FacebookPageID", new ModelLoader.JsonStringParser("FacebookPageID"));

            // Tag for Twitter feed
            putParserHelper("TwitterHashtag", new ModelLoader.JsonStringParser("TwitterHashtag"));

            // instagram user id
            putParserHelper("InstagramUserId", new ModelLoader.JsonStringParser("InstagramUserId"));

            // twitter username
            putParserHelper("TwitterUserName", new ModelLoader.JsonStringParser("TwitterUserName"));

            // tag for instagram feed
            putParserHelper("InstagramHashtag", new ModelLoader.JsonStringParser("InstagramHashtag"));

            // Twitter widget ids
            putParserHelper("TwitterUserWidgetID", new ModelLoader.JsonStringParser("TwitterUserWidgetID"));
            putParserHelper("TwitterMentionsWidgetID", new ModelLoader.JsonStringParser("TwitterMentionsWidgetID"));
            putParserHelper("TwitterHashtagWidgetID", new ModelLoader.JsonStringParser("TwitterHashtagWidgetID"));

            putParserHelper("InstagramUsername", new ModelLoader.JsonStringParser("InstagramUsername"));
            putParserHelper("SnapchatUsername", new ModelLoader.JsonStringParser("SnapchatUsername"));
            putParserHelper("YoutubeUsername", new ModelLoader.JsonStringParser("YoutubeUsername"));
            putParserHelper("YoutubeChannelUrl", new ModelLoader.JsonStringParser("YoutubeChannelUrl"));

            putParserHelper("SpotifySocialDisplayName", new ModelLoader.JsonStringParser("SpotifySocialDisplayName"));
            putParserHelper("SpotifySocialDeepLinkURL", new ModelLoader.JsonStringParser("SpotifySocialDeepLinkURL"));
            putParserHelper("SpotifySocialURL", new ModelLoader.JsonStringParser("SpotifySocialURL"));

        }

        @Override
        protected final void storeValue(String key, Object value, boolean updateGlobalSettings) {
            SocialPreferences socialPreferences = null;

            if (!updateGlobalSettings) {
                socialPreferences = PreferencesFactory.getActiveSocialPreferences();
            }

            if ("FacebookNamespace".equals(key) && socialPreferences != null) {
                socialPreferences.putFacebookShareAppNamespace((String) value);
                return;
            } else if ("FacebookScheduleIcon".equals(key) && socialPreferences != null) {
                socialPreferences.putFacebookShareScheduleImageUrl((String) value);
                return;
            } else if ("FacebookLocationIcon".equals(key) && socialPreferences != null) {
                socialPreferences.putFacebookShareLocationImageUrl((String) value);
                return;
            } else if ("FacebookLocationTitle".equals(key) && socialPreferences != null) {
                socialPreferences.putFacebookShareTitleLocation((String) value);
                return;
            } else if ("FacebookScheduleTitle".equals(key) && socialPreferences != null) {
                socialPreferences.putFacebookShareTitleSchedule((String) value);
                return;
            } else if ("FacebookUserName".equals(key) && socialPreferences != null) {
                socialPreferences.putFacebookUserName((String) value);
                return;
            } else if ("FacebookPageID".equals(key) && socialPreferences != null) {
                socialPreferences.putFacebookPageID((String) value);
                return;
            } else if ("TwitterHashtag".equals(key) && socialPreferences != null) {
                socialPreferences.putTwitterHashName((String) value);
                return;
            } else if ("InstagramUserId".equals(key) && socialPreferences != null) {
                String instragramId = (String) value;
                // A null or empty id is not stored anywhere. This branch ends without a return but
                // also without reaching the final else, so an id stored earlier is kept.
                if (instragramId != null && !"".equalsIgnoreCase(instragramId)) {
                    socialPreferences.putInstragramAccountId(instragramId);
                    return;
                }
            } else if ("TwitterUserName".equals(key) && socialPreferences != null) {
                socialPreferences.putTwitterAtName((String) value);
                return;
            } else if ("InstagramHashtag".equals(key) && socialPreferences != null) {
                socialPreferences.putInstagramHashTag((String) value);
                return;
            } else if ("TwitterUserWidgetID".equals(key) && socialPreferences != null) {
                socialPreferences.putTwitterUserWidgetId((String) value);
                return;
            } else if ("TwitterMentionsWidgetID".equals(key) && socialPreferences != null) {
                socialPreferences.putTwitterMentionsWidgetId((String) value);
                return;
            } else if ("TwitterHashtagWidgetID".equals(key) && socialPreferences != null) {
                socialPreferences.putTwitterHashtagWidgetId((String) value);
                return;
            } else if ("InstagramUsername".equals(key) && socialPreferences != null) {
                socialPreferences.putInstagramUsername((String) value);
                return;
            } else if ("SnapchatUsername".equals(key) && socialPreferences != null) {
                socialPreferences.putSnapchatUsername((String) value);
                return;
            } else if ("YoutubeUsername".equals(key) && socialPreferences != null) {
                socialPreferences.putYoutubeUsername((String) value);
                return;
            } else if ("YoutubeChannelUrl".equals(key) && socialPreferences != null) {
                socialPreferences.putYoutubeChannelUrl((String) value);
                return;
            } else if ("SpotifySocialDisplayName".equals(key) && socialPreferences != null) {
                socialPreferences.putSpotifyDisplayName((String) value);
                return;
            } else if ("SpotifySocialDeepLinkURL".equals(key) && socialPreferences != null) {
                socialPreferences.putSpotifyDeepLinkUrl((String) value);
                return;
            } else if ("SpotifySocialURL".equals(key) && socialPreferences != null) {
                socialPreferences.putSpotifySocialUrl((String) value);
                return;
            } else {
                // Unhandled keys go to the app specific preferences
                AppSpecificSettingsParser.putValue(key, value);
            }
        }
    }

    // Radio Settings
    private static final class RadioSettingsLoader extends BaseSettingsLoader {
        /**
         * RadioHistoryEnabled is the only Boolean field; the rest are strings.
         */
        protected RadioSettingsLoader() {
            // Streaming audio url for radio
            putParserHelper("StreamURL", new ModelLoader.JsonStringParser("StreamURL"));
            // Information url for what the current song is
            putParserHelper("StreamInfoURL", new ModelLoader.JsonStringParser("StreamInfoURL"));
            // Whether the radio history is enabled
            putParserHelper("RadioHistoryEnabled", new ModelLoader.JsonBooleanParser("RadioHistoryEnabled"));

            putParserHelper("SpotifyClientID",  new ModelLoader.JsonStringParser("SpotifyClientID"));
            putParserHelper("SpotifyRedirectURI",  new ModelLoader.JsonStringParser("SpotifyRedirectURI"));
            putParserHelper("SpotifyPlaylistURI",  new ModelLoader.JsonStringParser("SpotifyPlaylistURI"));

            putParserHelper("SoundcloudPlaylistURL",  new ModelLoader.JsonStringParser("SoundcloudPlaylistURL"));

        }

        @Override
        protected final void storeValue(String key, Object value, boolean updateGlobalSettings) {
            // All radio values target the active app preferences. When updateGlobalSettings is
            // true this handle stays null, and every key falls to the app-specific preferences.
            AppPreferences playlistsPreference = null;

            if (!updateGlobalSettings) {
                playlistsPreference = PreferencesFactory.getActiveAppPreferences();
            }

            // Writes the same stream preference as the URLs block's StreamURL, so the later block
            // in the document wins.
            if ("StreamURL".equals(key) && playlistsPreference != null) {
                playlistsPreference.putRadioStreamUrl((String) value);
                return;
            } else if ("StreamInfoURL".equals(key) && playlistsPreference != null) {
                playlistsPreference.putRadioInfoUrl((String) value);
                return;
            } else if ("RadioHistoryEnabled".equals(key) && playlistsPreference != null) {
                playlistsPreference.putRadioHistoryEnabled((Boolean) value);
                return;
            }
            else if ("SpotifyClientID".equals(key) && playlistsPreference != null) {
                playlistsPreference.putSpotifyClientId((String) value);
                return;
            }
            else if ("SpotifyRedirectURI".equals(key) && playlistsPreference != null) {
                playlistsPreference.putSpotifyRedirecUri((String) value);
                return;
            }
            else if ("SpotifyPlaylistURI".equals(key) && playlistsPreference != null) {
                playlistsPreference.putSpotifyPlaylistUri((String) value);
                return;
            }
            else if ("SoundcloudPlaylistURL".equals(key) && playlistsPreference != null) {
                playlistsPreference.putSoundcloudPlaylistUrl((String) value);
                return;
            }


            else {
                // Unhandled keys go to the app specific preferences
                AppSpecificSettingsParser.putValue(key, value);
            }
            return;
        }
    }

    // Keys Settings
    public static class KeysSettingsLoader extends BaseSettingsLoader {

        /**
         * Field names inside the Keys block.
         */
        public static final String KEY_GA_KEY = "GoogleAnalyticsKey";
        public static final String KEY_FACEBOOK_API_KEY = "FacebookAPIKey";
        public static final String KEY_FACEBOOK_API_SECRET = "FacebookAPISecret";
        public static final String KEY_UA_IN_PRODUCTION = "UAInProduction";
        public static final String KEY_PRESENCE_TOKEN = "PresenceAPIToken";
        public static final String KEY_PRESENCE_ID = "PresenceExpoID";
        public static final String KEY_USE_TEST_PRESENCE = "UseTestProximity";
        public static final String KEY_AXS_PARTNER_ID = "AxsPartnerId";
        public static final String KEY_AXS_CLIENT_ID = "AxsClientId";
        public static final String KEY_AXS_CLIENT_SECRET = "AxsClientSecret";

        /**
         * FacebookAPIKey and UAInProduction are registered but have no branch in storeValue. They
         * reach putValue and are stored under their own names in the app-specific preferences, as
         * a Long and as a Boolean.
         */
        protected KeysSettingsLoader() {
            // Facebook API Key
            putParserHelper(KEY_FACEBOOK_API_KEY, new ModelLoader.JsonLongParser(KEY_FACEBOOK_API_KEY));

            // Facebook API Secret
            putParserHelper(KEY_FACEBOOK_API_SECRET, new ModelLoader.JsonStringParser(KEY_FACEBOOK_API_SECRET));

            // Whether UA runs in production
            putParserHelper(KEY_UA_IN_PRODUCTION, new ModelLoader.JsonBooleanParser(KEY_UA_IN_PRODUCTION));

            // Google Analytics key
            putParserHelper(KEY_GA_KEY, new ModelLoader.JsonStringParser(KEY_GA_KEY));

            putParserHelper(KEY_PRESENCE_TOKEN, new ModelLoader.JsonStringParser(KEY_PRESENCE_TOKEN));

            putParserHelper(KEY_PRESENCE_ID, new ModelLoader.JsonLongParser(KEY_PRESENCE_ID));

            putParserHelper(KEY_AXS_PARTNER_ID, new ModelLoader.JsonStringParser(KEY_AXS_PARTNER_ID));
            putParserHelper(KEY_AXS_CLIENT_ID, new ModelLoader.JsonStringParser(KEY_AXS_CLIENT_ID));
            putParserHelper(KEY_AXS_CLIENT_SECRET, new ModelLoader.JsonStringParser(KEY_AXS_CLIENT_SECRET));

            putParserHelper(KEY_USE_TEST_PRESENCE, new ModelLoader.JsonBooleanParser(KEY_USE_TEST_PRESENCE));
        }

        @Override
        protected void storeValue(String key, Object value, boolean updateGlobalSettings) {
            // Fetched unconditionally, unlike the other handles, so the analytics key reaches the
            // global store even when updateGlobalSettings is true.
            GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
            SocialPreferences socialPrefs = null;
            AppSpecificPreferences appSpecificPrefs = null;
            AppPreferences appPreferences = null;

            if (!updateGlobalSettings) {
                socialPrefs = PreferencesFactory.getActiveSocialPreferences();
            }

            if (!updateGlobalSettings) {
                appSpecificPrefs = PreferencesFactory.getActiveAppSpecificPreferences();
            }

            if (!updateGlobalSettings) {
                appPreferences = PreferencesFactory.getActiveAppPreferences();
            }

            if (KEY_FACEBOOK_API_SECRET.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookApiSecret((String) value);
                return;
            }  else if (KEY_GA_KEY.equals(key)) {
                globalPreferences.putGAKey((String) value);
                return;
            } else if (KEY_PRESENCE_TOKEN.equals(key) && appPreferences != null) {
                appPreferences.putPresenceToken((String) value);
                return;
            } else if (KEY_PRESENCE_ID.equals(key) && appPreferences != null) {
                // The Long cast matches the JsonLongParser registered for PresenceExpoID.
                appPreferences.putPresenceExpositionId((Long) value);
                return;
            } else if (KEY_AXS_PARTNER_ID.equals(key) && appPreferences != null) {
                appPreferences.setAxsPartnerId((String) value);
                return;
            } else if (KEY_AXS_CLIENT_ID.equals(key) && appPreferences != null) {
                appPreferences.setAxsClientId((String) value);
                return;
            } else if (KEY_AXS_CLIENT_SECRET.equals(key) && appPreferences != null) {
                appPreferences.setAxsClientSecret((String) value);
                return;
            } else if (KEY_USE_TEST_PRESENCE.equals(key)) {
                appPreferences.putShouldUsePresenceTestInfo((Boolean) value);
                return;
            } else {
                // Unhandled keys go to the app specific preferences
                AppSpecificSettingsParser.putValue(key, value);
            }
        }
    }

    // Features Settings
    private static final class FeaturesSettingsLoader extends BaseSettingsLoader {
        /**
         * The flags are Boolean, DiscoverStageId is a Long, and AlternateMapPassword and
         * DiscoverPOICategoryId are strings, matching the casts and conversions in storeValue.
         */
        protected FeaturesSettingsLoader() {
            // Enables the event review features
            putParserHelper("EventReviewsEnabled", new ModelLoader.JsonBooleanParser("EventReviewsEnabled"));

            // Enables the app to use the master app news
            putParserHelper("UseMasterAppNews", new ModelLoader.JsonBooleanParser("UseMasterAppNews"));

            // Enables the app to use the hybrid map
            putParserHelper("HybridMapEnabled", new ModelLoader.JsonBooleanParser("HybridMapEnabled"));

            // Discover ID
            putParserHelper("DiscoverStageId", new ModelLoader.JsonLongParser("DiscoverStageId"));

            // Show image on discover
            putParserHelper("DiscoverSplashImageEnabled", new ModelLoader.JsonBooleanParser("DiscoverSplashImageEnabled"));

            // Alternate Map Password
            putParserHelper("AlternateMapPassword", new ModelLoader.JsonStringParser("AlternateMapPassword"));

            putParserHelper("DiscoverPOICategoryId", new ModelLoader.JsonStringParser("DiscoverPOICategoryId"));

            // TBD Events Enabled
            putParserHelper("TBDEventsEnabled", new ModelLoader.JsonBooleanParser("TBDEventsEnabled"));

            putParserHelper("ScheduleCountEnabled", new ModelLoader.JsonBooleanParser("ScheduleCountEnabled"));

            putParserHelper("ArtistLikesEnabled", new ModelLoader.JsonBooleanParser("ArtistLikesEnabled"));

            // Enable sharing on various features
            putParserHelper("ArtistSharingEnabled", new ModelLoader.JsonBooleanParser("ArtistSharingEnabled"));
            putParserHelper("POISharingEnabled", new ModelLoader.JsonBooleanParser("POISharingEnabled"));
            putParserHelper("StageSharingEnabled", new ModelLoader.JsonBooleanParser("StageSharingEnabled"));
            putParserHelper("ParkingSharingEnabled", new ModelLoader.JsonBooleanParser("ParkingSharingEnabled"));

            putParserHelper("LineupSponsorsEnabled", new ModelLoader.JsonBooleanParser("LineupSponsorsEnabled"));
            putParserHelper("POISponsorsEnabled", new ModelLoader.JsonBooleanParser("POISponsorsEnabled"));

            putParserHelper("ShowAssociatedPerformers", new ModelLoader.JsonBooleanParser("ShowAssociatedPerformers"));

            putParserHelper("MultiPerformerEventCellEnabled", new ModelLoader.JsonBooleanParser("MultiPerformerEventCellEnabled"));

            putParserHelper("GridViewEnabled", new ModelLoader.JsonBooleanParser("GridViewEnabled"));
        }

        @Override
        protected final void storeValue(String key, Object value, boolean updateGlobalSettings) {
            AppPreferences appPreferences = null;
            MapPreferences mapPreferences = null;

            if (!updateGlobalSettings) {
                appPreferences = PreferencesFactory.getActiveAppPreferences();
            }

            if (!updateGlobalSettings) {
                mapPreferences = PreferencesFactory.getActiveMapPreferences();
            }

            if ("UseMasterAppNews".equals(key) && appPreferences != null) {
                appPreferences.putUseMasterAppNewsEnabled((Boolean) value);
                return;
            } else if ("HybridMapEnabled".equals(key) && mapPreferences != null) {
                mapPreferences.putHyrbridMapEnabled((Boolean) value);
                return;
            } else if ("DiscoverStageId".equals(key) && appPreferences != null) {
                appPreferences.putDiscoverStageId((Long) value);
                return;
            } else if ("DiscoverSplashImageEnabled".equals(key) && appPreferences != null) {
                appPreferences.putDiscoverSplashImageEnabled((Boolean) value);
                return;
            } else if ("EventReviewsEnabled".equals(key) && appPreferences != null) {
                appPreferences.setEventReviewsEnabled((Boolean) value);
                return;
            } else if ("AlternateMapPassword".equals(key) && mapPreferences != null) {
                // Writes the same parking password as the General block's ParkingMapPassword, so
                // whichever block is read later overwrites the other.
                mapPreferences.putParkingPassword((String) value);
                return;
            } else if ("DiscoverPOICategoryId".equals(key) && appPreferences != null) {
                // Registered as a string and converted here, so "42" stores 42. A non-numeric
                // string throws NumberFormatException with no local try, and persistValues catches
                // and prints it.
                appPreferences.putDiscoverPOICategoryId(Integer.parseInt(value.toString()));
                return;
            } else if ("TBDEventsEnabled".equals(key) && appPreferences != null) {
                appPreferences.putTbdEventsEnabled((Boolean) value);
                return;
            } else if ("GridViewEnabled".equals(key) && appPreferences != null) {
                appPreferences.setGridViewEnabled((Boolean) value);
                return;
            } else if ("ScheduleCountEnabled".equals(key) && appPreferences != null) {
                try {
                    // ScheduleCountEnabled is the only branch in this method that wraps its setter
                    // in a try, so a failure here is printed locally rather than in persistValues.
                    appPreferences.setShowScheduleCounts((Boolean) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if ("ArtistLikesEnabled".equals(key) && appPreferences != null) {
                appPreferences.setLikesEnabled((Boolean) value);
                return;
            } else if ("ArtistSharingEnabled".equals(key) && appPreferences != null) {
                appPreferences.setArtistSharingEnabled((Boolean) value);
                return;
            } else if ("POISharingEnabled".equals(key) && appPreferences != null) {
                appPreferences.setPoiSharingEnabled((Boolean) value);
                return;
            } else if ("StageSharingEnabled".equals(key) && appPreferences != null) {
                appPreferences.setStageSharingEnabled((Boolean) value);
                return;
            } else if ("ParkingSharingEnabled".equals(key) && appPreferences != null) {
                appPreferences.setParkingSharingEnabled((Boolean) value);
                return;
            } else if ("LineupSponsorsEnabled".equals(key) && appPreferences != null) {
                appPreferences.setLineupSponsorsEnabled((Boolean) value);
                return;
            } else if ("POISponsorsEnabled".equals(key) && appPreferences != null) {
                appPreferences.setPOISponsorsEnabled((Boolean) value);
                return;
            } else if ("ShowAssociatedPerformers".equals(key) && appPreferences != null) {
                appPreferences.setShowAssociatedPerformers((Boolean) value);
                return;
            } else if ("MultiPerformerEventCellEnabled".equals(key) && appPreferences != null) {
                appPreferences.setMultiPerformerEventCellEnabled((Boolean) value);
                return;
            } else {
                // Unhandled keys go to the app specific preferences
                AppSpecificSettingsParser.putValue(key, value);
            }
        }
    }

    // empty handler for subpackages without a dedicated loader; ignores all values
    private static final class NoOpSettingsLoader extends BaseSettingsLoader {
        protected NoOpSettingsLoader() { }

        @Override
        protected final void storeValue(String key, Object value, boolean updateGlobalSettings) {
            // no-op
        }
    }

    /**
     * Writes loosely typed key/value pairs into the active app-specific preferences. parse reads a
     * whole AppSpecific object entry by entry. The static putValue stores one value that was
     * already parsed, for the fallback branches of every storeValue.
     */
    private static final class AppSpecificSettingsParser {

        private AppSpecificPreferences mPrefs;

        public AppSpecificSettingsParser() {
            // Looked up once per parser, so every entry of one AppSpecific block goes to the store
            // that was active when the parser was created.
            mPrefs = PreferencesFactory.getActiveAppSpecificPreferences();
        }

        /**
         * Accepts a null token, which it consumes, or an object. Any other token is left unread,
         * and parseModel's next nextName call then fails and skips it. All exceptions are
         * swallowed, so a failure midway keeps the entries already stored but ends the block.
         */
        public final void parse(JsonReader reader) {
            try {
                JsonToken token = reader.peek();

                if (token == null || "null".equalsIgnoreCase(token.name())) {
                    reader.skipValue();
                    return;
                }

                if (token == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // The boolean result is ignored; it only reports whether the entry was
                        // stored.
                        readEntry(reader);
                    }
                    reader.endObject();
                }

            } catch (Exception e) {
            }
        }

        /**
         * Reads one name and its value, and returns true only if the value was stored. A null is
         * consumed and not stored. Arrays and nested objects are skipped whole, so the reader
         * stays in step with the next entry.
         */
        private boolean readEntry(JsonReader reader) {
            try {
                String name = reader.nextName();
                JsonToken token = reader.peek();

                if (token == JsonToken.NULL) {
                    reader.nextNull();
                    return false;
                }

                if (token == JsonToken.BOOLEAN) {
                    Boolean val = reader.nextBoolean();
                    mPrefs.putBoolean(name, val);

                } else if (token == JsonToken.STRING) {
                    String val = reader.nextString();
                    mPrefs.putString(name, val);

                } else if (token == JsonToken.NUMBER) {
                    try {
                        // nextInt is tried first. For a number that does not fit an int, such as
                        // 2.5 or 3000000000, JsonReader throws NumberFormatException without
                        // consuming the token. nextDouble then reads the same number, and it is
                        // stored as a double (2.5, 3.0E9).
                        Integer val = reader.nextInt();
                        mPrefs.putInt(name, val);
                    } catch (NumberFormatException nfe) {
                        try {
                            Double d = reader.nextDouble();
                            mPrefs.putDouble(name, d);
                        } catch (Exception e) {
                            // If even the double read fails, the entry is reported as not stored.
                            return false;
                        }
                    }
                } else {
                    // Arrays and objects are skipped whole and not stored, so the reader stays in
                    // step with the following entries.
                    reader.skipValue();
                    return false;
                }
                return true;
            } catch (IOException ioe) {
                // An IOException from the reader is printed, and the entry is reported as not
                // stored. Other runtime exceptions pass up to parse, which then stops reading the
                // block.
                ioe.printStackTrace();
            }

            return false;
        }

        // I don't have a mPrefs instance so I just make a temp one to deal with it
        public static boolean putValue(String key, Object value) {
            // Looked up on every call, so each fallback value goes to whichever app-specific store
            // is active at that moment.
            AppSpecificPreferences prefs = PreferencesFactory.getActiveAppSpecificPreferences();

            // Null values are not stored and return false. Otherwise the value's runtime type
            // picks the typed put. A value of none of the five types, such as a Float, is not
            // stored, although the method still returns true.
            if (value == null) {
                return false;
            }

            try {
                if (value instanceof Boolean) {
                    Boolean val = (Boolean) value;
                    prefs.putBoolean(key, val);

                } else if (value instanceof String) {
                    String val = (String) value;
                    prefs.putString(key, val);

                } else if (value instanceof Integer) {
                    Integer val = (Integer) value;
                    prefs.putInt(key, val);

                } else if (value instanceof Double) {
                    Double val = (Double) value;
                    prefs.putDouble(key, val);

                } else if (value instanceof Long) {
                    // Long values come from fields read by JsonLongParser that have no storeValue
                    // branch, such as FacebookAPIKey.
                    Long val = (Long) value;
                    prefs.putLong(key, val);
                }

            } catch (ClassCastException cce) {
                return false;
            }

            return true;
        }
    }

}
