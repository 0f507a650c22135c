/*
 * Read-only screen showing the active app's social configuration. It shows the app id, three feed
 * ids that ModelQueries looks up for that app id, and two values from the social preferences.
 * Every value is read once in onViewCreated and copied into its text view, and nothing updates
 * them afterwards. No clicks are registered and onAttach is not overridden, so the host activity
 * needs no callback interface for this screen.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.SocialPreferences;

public class DeveloperViewSocialDetailsFragment extends BaseFragment {

    private TextView appIdTextView;
    private TextView pushFeedIdTextView;
    private TextView newsFeedIdTextView;
    private TextView deepLinkPushFeedIdTextView;
    private TextView facebookAppIdTextView;
    private TextView facebookTokenTextView;

    /**
     * Text copies of the displayed values, set only in onViewCreated.
     */
    private String appIdText;
    private String pushFeedIdText;
    private String newsFeedIdText;
    private String deepLinkPushFeedIdText;
    private String facebookAppIdText;
    private String facebookTokenText;

    private Toolbar toolbar;

    String tag = DeveloperViewSocialDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_social_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both preference objects come from the currently active app, so every row describes the
        // same app.
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        SocialPreferences socialPreferences = PreferencesFactory.getActiveSocialPreferences();

        appIdTextView = (TextView) view.findViewById(R.id.details_app_id_value_textview);
        pushFeedIdTextView = (TextView) view.findViewById(R.id.details_push_feed_id_value_textview);
        newsFeedIdTextView = (TextView) view.findViewById(R.id.details_news_feed_id_value_textview);
        deepLinkPushFeedIdTextView = (TextView) view.findViewById(R.id.details_deep_link_push_feed_id_value_textview);
        facebookAppIdTextView= (TextView) view.findViewById(R.id.details_facebook_app_id_value_textview);
        facebookTokenTextView = (TextView) view.findViewById(R.id.details_facebook_token_value_textview);

        // Read once and passed to all three feed lookups, so the feed ids always match the app id
        // shown.
        int appId = appPreferences.getAppId();

        appIdText = String.valueOf(appId);
        // String.valueOf turns the lookup results into text before they reach setText.
        pushFeedIdText = String.valueOf(ModelQueries.getPushFeedId(appId));
        newsFeedIdText = String.valueOf(ModelQueries.getNewsFeedId(appId));
        deepLinkPushFeedIdText = String.valueOf(ModelQueries.getDeepLinkPushFeedId(appId));
        // Stored as given; the token row shows the value returned by getFacebookAppSecret.
        facebookAppIdText = socialPreferences.getFacebookAppId();
        facebookTokenText = socialPreferences.getFacebookAppSecret();

        appIdTextView.setText(appIdText);
        pushFeedIdTextView.setText(pushFeedIdText);
        newsFeedIdTextView.setText(newsFeedIdText);
        deepLinkPushFeedIdTextView.setText(deepLinkPushFeedIdText);
        facebookAppIdTextView.setText(facebookAppIdText);
        facebookTokenTextView.setText(facebookTokenText);

        // Toolbar setup matches the other developer screens: setSupportActionBar runs before the
        // tinted back arrow is installed.
        toolbar = (Toolbar) view.findViewById(R.id.developer_view_social_details_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
