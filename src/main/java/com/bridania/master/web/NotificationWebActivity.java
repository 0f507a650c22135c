/*
 * Opens a web page through its parent activity and records one analytics event, labelled "URL:"
 * plus the loaded URL, whose category and action depend on whether the launching feed id equals
 * the active app's on-site feed type id.
 */
package com.bridania.master.web;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;

public class NotificationWebActivity extends WebActivity {

	public static final String FEED_ID = "FEED_ID";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing FEED_ID reads as 0, so such launches take the proximity branch only when the
		// on-site feed type id is also 0.
		long feedId = getIntent().getLongExtra(FEED_ID, 0);
		String url = getIntent().getStringExtra(KEY_WEBVIEW_URL);
		String category;
		String action;
		if (feedId == PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId()) {
			category = getString(R.string.analytics_category_proximity);
			action = getString(R.string.analytics_action_proximity);
		}
		else {
			category = getString(R.string.analytics_category_push_notifications);
			action = getString(R.string.analytics_action_push_url_engagement);
		}

		AnalyticsManagerVersion4.trackEvent(this, category, action, "URL:" + url);
	}
}
