/*
 * Runs the Spotify onboarding step. It shows body text with the festival name, a login button, a
 * signup button and a skip button. Login hands off to SpotifyUtils, and signup opens the signup
 * URL from the global preferences in WebActivity. On every resume the stored Spotify token decides
 * whether the login and signup buttons show. Skip calls onClickNext on the listener taken from the
 * host activity in onAttach.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

public class SpotifyOnboardingFragment extends BaseFragment {

    private TextView bodyText;
    private FestButton skipButton;
    private FestButton loginButton;
    private FestButton signupButton;
    private OnboardingListener onboardingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spotify_onboarding_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginButton = (FestButton) view.findViewById(R.id.spotify_login_btn);
        signupButton = (FestButton) view.findViewById(R.id.spotify_signup_btn);
        skipButton = (FestButton) view.findViewById(R.id.spotify_login_skip_btn);
        bodyText = (TextView) view.findViewById(R.id.spotify_body_text_1);

        String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();
        // The festival name is put into the string resource as its format argument.
        bodyText.setText(getString(R.string.spotify_landing_top_body, festivalName));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_login), getString(R.string.analytics_label_click));

                SpotifyUtils.loginToSpotify(getActivity());
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_sign_up), getString(R.string.analytics_label_click));

                // The signup address comes from the global preferences, and WebActivity shows it
                // inside the app.
                String signupUrl = PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl();
                startActivity(WebActivity.createIntent(getActivity(), signupUrl, null));
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onAttach having already set onboardingListener.
                onboardingListener.onClickNext();
            }
        });
    }

    /**
     * When logged in, both buttons are hidden and skip is relabelled as continue. When logged out,
     * both buttons are shown again, and the skip text is left as it is.
     */
    public void updateLoginButtons(boolean loggedIn){
        if (loggedIn){
            loginButton.setVisibility(View.GONE);
            signupButton.setVisibility(View.GONE);
            skipButton.setText(R.string.onboarding_continue);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            signupButton.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null stored token counts as logged in. Checking it on every resume updates the
        // buttons after returning from the Spotify login.
        String token = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        updateLoginButtons(token != null);
    }
}
