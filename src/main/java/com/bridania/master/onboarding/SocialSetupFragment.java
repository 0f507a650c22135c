/*
 * Runs the onboarding step that offers Facebook login. A toggle logs in or out through the shared
 * FacebookFragment. Accept moves on, and disable logs out when a session exists and then moves on.
 * The toggle's checked state is read again from the social preferences in refreshToggles when the
 * view is created, on every resume, and when the page becomes visible.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

public class SocialSetupFragment extends BaseFragment {

    private static final String TAG = SocialSetupFragment.class.getSimpleName();

    /**
     * Taken from the host activity in onAttach. Both the accept button and the disable button call
     * onClickNext on it.
     */
    private OnboardingListener onboardingListener;

    private FacebookFragment facebookFragment;

    private FestToggle facebookToggle;

    public static SocialSetupFragment newInstance() {
        return new SocialSetupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_social_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebookToggle = (FestToggle) view.findViewById(R.id.social_facebook_status_btn);

        registerForClickListener(new int[]{
                R.id.social_facebook_status_btn,
                R.id.social_accept_btn,
                R.id.social_disable_btn,
        });

        // The same lookup as SharingSetupFragment, so login state is driven through one shared
        // FacebookFragment.
        facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        refreshToggles();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onViewCreated, when facebookToggle is still null.
        // The exception this causes is caught and printed here instead of ending the call.
        if (isVisibleToUser) {
            try {
                refreshToggles();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggles();
    }

    @Override
    public void onClick(View view) {

        int v = view.getId();

        // A null token means there is no Facebook session, and both the toggle branch and the
        // disable branch test for it.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (v == R.id.social_facebook_status_btn) {
            // Login is only started here, and the toggle catches up on the next refreshToggles.
            // Logout takes effect at once, so the toggle is refreshed straight away.
            if (accessToken == null) {
                facebookFragment.login();
            } else {
                facebookFragment.logout();
                refreshToggles();
            }
            String label;
            if (facebookToggle.isChecked()) {
                label = getString(R.string.analytics_label_on);
            } else {
                label = getString(R.string.analytics_label_off);
            }
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_social),
                    getString(R.string.analytics_action_toggle_facebook), label);
        } else if (v == R.id.social_accept_btn) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_social),
                    getString(R.string.analytics_action_button), getString(R.string.analytics_label_accept));
            onboardingListener.onClickNext();
        } else if (v == R.id.social_disable_btn) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_social),
                    getString(R.string.analytics_action_button), getString(R.string.analytics_label_disable));
            // Logout is called only when a session exists. The toggle is then unchecked directly
            // instead of being re-read from the preferences.
            if (accessToken != null) {
                facebookFragment.logout();
            }
            facebookToggle.setChecked(false);
            onboardingListener.onClickNext();
        } else {
            super.onClick(view);
        }
    }


    // Refresh State Helper Methods

    public void refreshToggles()
    {
        // Reads the stored login flag from the active social preferences rather than the access
        // token.
        boolean isFbLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
        facebookToggle.setChecked(isFbLoggedIn);
    }

}
