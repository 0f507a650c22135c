/*
 * Builds a social landing screen from the active social preferences, with one list of profile
 * links and one of hashtag links. onViewCreated checks which settings are non-empty and builds a
 * row for each configured network through createItemView. It adds each row to its list, followed
 * by a 1dp grey divider, and addHashtagViews repeats the same pattern for hashtags. A row's click
 * logs an analytics event and then opens the network's app URI when that app's package is
 * installed. Otherwise it opens a web URL, either through an external view intent (Spotify) or
 * inside WebActivity.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class SocialLandingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves the attaching to the fragment framework, which
        // adds the returned view to container itself.
        return inflater.inflate(R.layout.social_section, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both lists are found in the fragment's root view, and each is hidden on its own when it
        // has nothing to show.
        final LinearLayout socialPagesLayout = (LinearLayout) view.findViewById(R.id.social_pages_layout);
        final LinearLayout socialHashtagsLayout = (LinearLayout) view.findViewById(R.id.social_hashtags_layout);

        // A network counts as configured only when its preference string is non-empty. The getters
        // must not return null, since equals is called directly on the result.
        boolean hasInstagramHandle = !PreferencesFactory.getActiveSocialPreferences().getInstagramUsername().equals("");
        boolean hasFacebookHandle = !PreferencesFactory.getActiveSocialPreferences().getFacebookUserName().equals("");
        boolean hasSnapchatHandle = !PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername().equals("");
        boolean hasTwitterHandle = !PreferencesFactory.getActiveSocialPreferences().getTwitterAtName().equals("");
        boolean hasSpotifyHandle = !PreferencesFactory.getActiveSocialPreferences().getSpotifySocialUrl().equals("");
        boolean hasSpotifyChannel = ! PreferencesFactory.getActiveSocialPreferences().getSpotifyDisplayName().equals("");
        boolean hasSpotifyDeepLinkUrl = ! PreferencesFactory.getActiveSocialPreferences().getSpotifyDeepLinkUrl().equals("");
        // YouTube needs both a username, shown as the row's subtitle, and a channel URL, which is
        // used as both the app target and the web target.
        boolean hasYoutubeChannel = !PreferencesFactory.getActiveSocialPreferences().getYoutubeUsername().equals("") && !PreferencesFactory.getActiveSocialPreferences().getYoutubeChannelUrl().equals("");

        String action = getString(R.string.analytics_action_social_profile);

        // Only these five networks decide visibility; a Spotify row is still built and added when
        // it is configured.
        if (!hasInstagramHandle && !hasFacebookHandle && !hasSnapchatHandle && !hasTwitterHandle && !hasYoutubeChannel) {
            socialPagesLayout.setVisibility(View.GONE);
        }

        // findViewById checks the view itself first, so with the same id this resolves to
        // socialPagesLayout.
        final LinearLayout linearLayout = (LinearLayout) socialPagesLayout.findViewById(R.id.social_pages_layout);

        // Rows are collected first and then added in this order: Instagram, Facebook, Snapchat,
        // Twitter, YouTube, Spotify.
        List<RelativeLayout> itemList = new ArrayList<>();

        if (hasInstagramHandle) {
            String label = getString(R.string.instagram);
            // The row shows "@" plus the username, and the web URL and app URI each append that
            // same username to their own base string.
            String url = getString(R.string.base_instagram_page_url) + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername();
            String uri = getString(R.string.base_instagram_page_uri) + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername();
            // The installed check runs once here and is captured by the row's click listener, so
            // installing or removing the app later does not change an existing row.
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.instagram_package_name));
            itemList.add(createItemView(R.drawable.instagram_ic, getString(R.string.instagram), "@" + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername(), uri, url, action, label, appInstalled));
        }

        if (hasFacebookHandle) {
            String label = getString(R.string.facebook);
            // Links are built from the Facebook page ID while the row shows the user name. Only
            // the user name decides whether the row appears, but the page ID must also be set for
            // the links to point at a page.
            String url = getString(R.string.base_facebook_page_url) + PreferencesFactory.getActiveSocialPreferences().getFacebookPageID();
            String uri = getString(R.string.base_facebook_page_uri) + PreferencesFactory.getActiveSocialPreferences().getFacebookPageID();
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.facebook_package_name));
            itemList.add(createItemView(R.drawable.facebook_social_ic, getString(R.string.facebook), PreferencesFactory.getActiveSocialPreferences().getFacebookUserName(), uri, url, action, label, appInstalled));
        }

        if (hasSnapchatHandle) {
            String label = getString(R.string.snapchat);
            // The web fallback is the base Snapchat address alone; only the app URI carries the
            // username.
            String baseUrl = getString(R.string.base_snapchat_page_url);
            String uri = getString(R.string.base_snapchat_page_uri) + PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername();
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.snapchat_package_name));
            itemList.add(createItemView(R.drawable.snapchat_ic, getString(R.string.snapchat), PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername(), uri, baseUrl, action, label, appInstalled));
        }

        if (hasTwitterHandle) {
            String label = getString(R.string.twitter);
            // Twitter gets no separate app URI and passes the web URL as both targets. With the
            // app installed, that URL is opened by a view intent rather than WebActivity.
            String url = getString(R.string.base_twitter_page_url) + PreferencesFactory.getActiveSocialPreferences().getTwitterAtName();
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.twitter_package_name));
            itemList.add(createItemView(R.drawable.twitter_ic, getString(R.string.twitter), "@" + PreferencesFactory.getActiveSocialPreferences().getTwitterAtName(), url, url, action, label, appInstalled));
        }

        if (hasYoutubeChannel) {
            String label = getString(R.string.youtube);
            String url = PreferencesFactory.getActiveSocialPreferences().getYoutubeChannelUrl();
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.youtube_package_name));
            itemList.add(createItemView(R.drawable.youtube_ic, getString(R.string.youtube), PreferencesFactory.getActiveSocialPreferences().getYoutubeUsername(), url, url, action, label, appInstalled));
        }

        // Spotify needs a web URL, a display name and a deep link together; if any one is empty,
        // no row is built.
        if (hasSpotifyHandle && hasSpotifyChannel && hasSpotifyDeepLinkUrl) {
            String label = getString(R.string.spotify);
            String url = PreferencesFactory.getActiveSocialPreferences().getSpotifySocialUrl();
            // The deep link is the app target and url is the fallback; with the app missing, the
            // click handler opens url externally instead of in WebActivity.
            String uri = PreferencesFactory.getActiveSocialPreferences().getSpotifyDeepLinkUrl();
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.spotify_package_name));
            itemList.add(createItemView(R.drawable.spotify_social_ic, getString(R.string.spotify), PreferencesFactory.getActiveSocialPreferences().getSpotifyDisplayName(), uri, url, action, label, appInstalled));
        }

        // Every row, the last one included, is followed by a divider.
        for (int i = 0; i < itemList.size(); i++ ) {
            linearLayout.addView(itemList.get(i));

            //Create and add divider
            float density = getResources().getDisplayMetrics().density;
            float heightInDp = 1;
            // Converts 1dp to pixels, and the int cast truncates, so density 2.0 gives 2 px and
            // 1.5 gives 1 px.
            float heightInPixels = heightInDp * density;

            View dividerView = new View(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) heightInPixels);
            dividerView.setLayoutParams(layoutParams);
            // parseColor takes the #RRGGBB form, here a light grey.
            dividerView.setBackgroundColor(Color.parseColor("#eeeeee"));
            linearLayout.addView(dividerView);
        }

        // Hashtag rows go into their own layout, which is hidden separately from the profile list.
        addHashtagViews(socialHashtagsLayout);
    }

    /**
     * Works like the profile part of onViewCreated: it hides the given layout when neither hashtag
     * is set, otherwise it adds an Instagram row and then a Twitter row, each with a divider.
     */
    private void addHashtagViews(LinearLayout view) {
        boolean hasInstagramHashTag = !PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag().equals("");
        boolean hasTwitterHashTag = !PreferencesFactory.getActiveSocialPreferences().getTwitterHashName().equals("");

        String action = getString(R.string.analytics_action_social_hashtag);

        if (!hasInstagramHashTag && !hasTwitterHashTag) {
            view.setVisibility(View.GONE);
        }

        // As with the profile list, this lookup returns view itself.
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.social_hashtags_layout);

        List<RelativeLayout> itemList = new ArrayList<>();

        if (hasInstagramHashTag) {
            String label = getString(R.string.instagram);
            String url = getString(R.string.base_instagram_hashtag_url) + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag();
            String uri = getString(R.string.base_instagram_hashtag_uri) + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag();
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.instagram_package_name));
            // Hashtag rows put "#" plus the tag in the title and leave the subtitle empty.
            itemList.add(createItemView(R.drawable.instagram_ic, "#" + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag(), "", uri, url, action, label, appInstalled));
        }

        if (hasTwitterHashTag) {
            String label = getString(R.string.twitter);
            // As with the Twitter profile row, the web URL serves as both targets.
            String url = getString(R.string.base_twitter_hashtag_url) + PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();
            boolean appInstalled = Utils.isAppInstalled(getContext(), getString(R.string.twitter_package_name));
            itemList.add(createItemView(R.drawable.twitter_ic, "#" + PreferencesFactory.getActiveSocialPreferences().getTwitterHashName(), "", url, url, action, label, appInstalled));
        }

        for (int i = 0; i < itemList.size(); i++ ) {
            linearLayout.addView(itemList.get(i));

            //Create and add divider
            float density = getResources().getDisplayMetrics().density;
            float heightInDp = 1;
            float heightInPixels = heightInDp * density;

            View dividerView = new View(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) heightInPixels);
            dividerView.setLayoutParams(layoutParams);
            dividerView.setBackgroundColor(Color.parseColor("#eeeeee"));

            linearLayout.addView(dividerView);
        }
    }

    /**
     * Inflates one row, fills its icon, title and subtitle, and wires a click handler. title is
     * also passed to WebActivity as the page title, and label serves both as the analytics label
     * and to pick the Spotify branch.
     */
    private RelativeLayout createItemView(int socialIcon, final String title, String usernameOrHashtags, final String uri, final String url, final String action, final String label, final boolean appInstalled) {

        // No parent is given here; the caller adds the row to its list afterwards.
        final RelativeLayout ret = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.social_landing_item, null, false);

        FestImageView imageView = (FestImageView) ret.findViewById(R.id.social_icon);
        TextView titleTextView = (TextView) ret.findViewById(R.id.title_text);
        TextView usernameTextView = (TextView) ret.findViewById(R.id.hashtag_text);

        imageView.setImageResource(socialIcon);
        titleTextView.setText(title);
        usernameTextView.setText(usernameOrHashtags);

        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before any navigation, so it is recorded even when the
                // intent that follows finds no handler.
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_category_social_landing), action, label);

                // With the app installed, the app-specific URI goes to whichever activity handles
                // it.
                if (appInstalled) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } else {
                    // Spotify is recognised by comparing label to the localized Spotify string, so
                    // callers must pass exactly that string.
                    if(label.equals(getString(R.string.spotify))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    else {
                        // Other networks load their web URL in WebActivity, keyed by the
                        // "webview_url" and "title_string" extras.
                        final Intent webIntent = new Intent(getContext(), WebActivity.class);
                        webIntent.putExtra("webview_url", url);
                        webIntent.putExtra("title_string", title);
                        startActivity(webIntent);
                    }
                }
            }
        });

        return ret;
    }
}
