/*
 * Landing screen that offers Spotify login or sign-up. The body text is filled with the festival
 * name from global preferences, and the down arrow acts as the back button. Login logs an
 * analytics event and starts Spotify authentication through SpotifyUtils.loginToSpotify, whose
 * result returns to the hosting activity. Sign-up logs an event and opens the configured sign-up
 * page in WebActivity. A screen view is tracked on each resume.
 */
package com.bridania.master.radio.spotify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

public class SpotifyLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the view to the
        // container itself.
        return inflater.inflate(R.layout.spotify_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton loginButton = view.findViewById(R.id.spotify_login_btn);
        FestButton signUpButton = view.findViewById(R.id.spotify_signup_btn);

        ImageView downArrow = view.findViewById(R.id.down);
        TextView bodyText1 = view.findViewById(R.id.spotify_body_text_1);
        final String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();

        // The layout string takes the festival name as its format argument.
        bodyText1.setText(getString(R.string.spotify_landing_top_body, festivalName));

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling rather than closing only this
                // fragment.
                getActivity().onBackPressed();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_login),
                        getString(R.string.analytics_label_click));
                SpotifyUtils.loginToSpotify(getActivity());
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_sign_up),
                        getString(R.string.analytics_label_click));
                startActivity(WebActivity.createIntent(getActivity(),
                        PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl(),
                        null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counted on every resume, so returning from the login or web screen logs another view.
        AnalyticsManagerVersion4.trackScreenView(getContext(), getClass());
    }
}
