/*
 * Stores and reads social-network settings for one app id: usernames, page and channel ids, widget
 * ids, share titles and URLs. Each value sits under a fixed string key through the inherited
 * putString/getString. Most getters fall back to an empty string, a few to null, and some to a
 * string resource. A few values, such as the photo URL, the Mass Relevance switch and the initial
 * feed mode, come only from resources and have no setter. Hashtag setters store the tag without a
 * leading '#'.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.R;
import com.facebook.AccessToken;

public class SocialPreferences extends AppAwarePreferences {

	/**
	 * Package-private; the preferences name passed to the base class is the simple class name,
	 * "SocialPreferences", together with the app id.
	 */
	SocialPreferences(Context context, int appId) {
		super(context, SocialPreferences.class.getSimpleName(), appId);
	}

	public void putInstagramUsername(String username) {
		putString("SP_SOCIAL_INSTAGRAM_USERNAME", username);
	}

	public String getInstagramUsername() {
		return getString("SP_SOCIAL_INSTAGRAM_USERNAME", "");
	}

	public String getInstagramUrl() {
		return getString("SP_SOCIAL_INSTAGRAM_NEWS_URL", "");
	}

	/**
	 * Writes the key that getInstagramUrl reads back.
	 */
	public void putgetInstagramNewsUrl(String url) {
		putString("SP_SOCIAL_INSTAGRAM_NEWS_URL", url);
	}

	public String getInstagramSocialUrl() {
		return getString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", "");
	}

	public void putInstagramSocialUrl(String url) {
		putString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", url);
	}

	public void putInstragramAccountId(String id) {
		putString("SP_PREF_008", id);
	}

	/**
	 * The tag is stored without its leading '#', so "#sale" is read back as "sale".
	 */
	public void putTwitterHashName(String name) {
		putString("SP_PREF_004", stripHashPrefix(name));
	}

	public String getTwitterHashName() {
		return getString("SP_PREF_004", "");
	}

	public void putTwitterAtName(String name) {
		putString("SP_PREF_003", name);
	}

	public String getTwitterAtName() {
		return getString("SP_PREF_003", "");
	}

	public void putTwitterNewsUrl(String url) {
		putString("SP_SOCIAL_TWITTER_NEWS_URL", url);
	}

	public void putTwitterSocialUrl(String url) {
		putString("SP_SOCIAL_TWITTER_SOCIAL_URL", url);
	}

	public String getPhotoUrl() {
		return getResString(R.string.SP_PHOTO_URL);
	}

	/**
	 * Does not read the stored preferences; the answer comes only from whether the Facebook SDK
	 * holds a current access token.
	 */
	public boolean isFacebookLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	public void putFacebookUserName(String user) {
		putString("SP_PREF_007", user);
	}

	public String getFacebookUserName() {
		return getString("SP_PREF_007", "");
	}

	public void putFacebookPageID(String pageId) {
		putString("SP_SOCIAL_FACEBOOK_PAGE_ID", pageId);
	}

	public String getFacebookPageID() {
		return getString("SP_SOCIAL_FACEBOOK_PAGE_ID", "");
	}

	public String getFacebookAppId() {
		return getResString(R.string.facebook_app_id, "");
	}

	public void putFacebookApiSecret(String token) {
		putString("SP_PREF_016", token);
	}

	/**
	 * Returns null when nothing was stored, unlike most getters here, which return "".
	 */
	public String getFacebookAppSecret() {
		return getString("SP_PREF_016", null);
	}

	public void putFacebookShareTitleLocation(String title) {
		putString("SP_PREF_013", title);
	}

	public void putFacebookShareTitleSchedule(String title) {
		putString("SP_PREF_014", title);
	}

	public void putFacebookShareLocationImageUrl(String url) {
		putString("SP_PREF_011", url);
	}

	/**
	 * A stored value wins; otherwise the string resource is returned. The resource is looked up on
	 * every call, because the default argument is evaluated before getString runs.
	 */
	public String getFacebookShareLocationImageUrl() {
		return getString("SP_PREF_011", getResString(R.string.SP_FACEBOOK_SHARE_LOCATION_IMAGE_URL));
	}

	public void putFacebookShareScheduleImageUrl(String url) {
		putString("SP_PREF_012", url);
	}

	public String getFacebookShareScheduleImageUrl() {
		return getString("SP_PREF_012", getResString(R.string.SP_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL));
	}

	public void putFacebookShareAppNamespace(String namespace) {
		putString("SP_PREF_010", namespace);
	}

	public String getFacebookShareAppNamespace() {
		return getString("SP_PREF_010", getResString(R.string.SP_FACEBOOK_SHARE_APP_NAMESPACE));
	}

	public void putTwitterMentionsWidgetId(String widgetId) {
		putString("SP_PREF_006", widgetId);
	}

	/**
	 * Defaults to null rather than "", so callers must handle an unset widget id.
	 */
	public String getTwitterMentionsWidgetId() {
		return getString("SP_PREF_006", null);
	}

	public void putTwitterHashtagWidgetId(String widgetId) {
		putString("SP_PREF_019", widgetId);
	}

	public void putInstagramHashTag(String hashTag) {
		putString("SP_PREF_009", stripHashPrefix(hashTag));
	}

	public String getInstagramHashTag() {
		return getString("SP_PREF_009", "");
	}

	public void putTwitterUserWidgetId(String widgetId) {
		putString("SP_PREF_005", widgetId);
	}

	/**
	 * Read from a boolean resource, so it is fixed at build time and has no setter.
	 */
	public boolean hasMassRelevanceEnabled() {
		return getResBoolean(R.bool.SP_MASS_RELEVANCE_ENABLED);
	}

	public String getMassRelevanceUrl() {
		return getResString(R.string.SP_MASS_RELEVANCE_URL);
	}

	public void putSnapchatUsername(String username) {
		putString("SP_SOCIAL_SNAPCHAT_USERNAME", username);
	}

	public String getSnapchatUsername() {
		return getString("SP_SOCIAL_SNAPCHAT_USERNAME", "");
	}

	public void putYoutubeUsername(String username) {
		putString("SP_SOCIAL_YOUTUBE_USERNAME", username);
	}

	public String getYoutubeUsername() {
		return getString("SP_SOCIAL_YOUTUBE_USERNAME", "");
	}

	public void putYoutubeChannelUrl(String url) {
		putString("SP_SOCIAL_YOUTUBE_CHANNEL_URL", url);
	}

	public String getYoutubeChannelUrl() {
		return getString("SP_SOCIAL_YOUTUBE_CHANNEL_URL", "");
	}

	public void putSpotifyDisplayName(String username) {
		putString("SP_SOCIAL_SPOTIFY_DISPLAY_NAME", username);
	}

	public String getSpotifyDisplayName() {
		return getString("SP_SOCIAL_SPOTIFY_DISPLAY_NAME", "");
	}

	public void putSpotifyDeepLinkUrl(String url) {
		putString("SP_SOCIAL_SPOTIFY_DEEPLINK_URL", url);
	}

	public String getSpotifyDeepLinkUrl() {
		return getString("SP_SOCIAL_SPOTIFY_DEEPLINK_URL", "");
	}

	public void putSpotifySocialUrl(String url) {
		putString("AP_SOCIAL_SPOTIFY_URL", url);
	}

	public String getSpotifySocialUrl() {
		return getString("AP_SOCIAL_SPOTIFY_URL", "");
	}

	/**
	 * Throws IllegalArgumentException if the integer resource is not 0, 1 or 2.
	 */
	public FeedMode getInitialFeedMode() {
		return FeedMode.getInitialFeed(getResInteger(R.integer.SP_INITIAL_SOCIAL_MODE));
	}

	/**
	 * Removes only one '#': "#sale" becomes "sale" and "##x" becomes "#x". Null and "" are
	 * returned unchanged, because TextUtils.isEmpty guards the startsWith call.
	 */
	private static String stripHashPrefix(String hashTag) {
		if (!TextUtils.isEmpty(hashTag) && hashTag.startsWith("#")) {
			return hashTag.substring(1);
		}
		return hashTag;
	}

	/**
	 * Plain holder that pairs an expiry value with an access token; the constructor only assigns
	 * the two public fields.
	 */
	public static class FacebookPackage {
		public long expires;
		public String accessToken;

		public FacebookPackage(long expires, String accessToken) {
			this.expires = expires;
			this.accessToken = accessToken;
		}
	}

	/**
	 * Each constant carries the integer code used in the initial-mode resource.
	 */
	public static enum FeedMode {
		FEED(0), REPLY(1), INSTAGRAM(2);

		private int value;

		private FeedMode(int value) {
			this.value = value;
		}

		/**
		 * Linear search over the constants. For example, 2 returns INSTAGRAM and 3 throws.
		 */
		public static FeedMode getInitialFeed(int value) {
			for (FeedMode el : FeedMode.values()) {
				if (el.value == value) {
					return el;
				}
			}
			throw new IllegalArgumentException("Mode value does not exist: " + value);
		}
	}
}
