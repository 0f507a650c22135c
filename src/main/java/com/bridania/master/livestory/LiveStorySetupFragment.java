/*
 * Presents a three-page swipeable Live Story introduction with a Facebook login button, and works
 * both inside OnboardingActivity and in other hosts. onViewCreated wires the pager, page indicator
 * and buttons. refreshButtons switches between the skip/login pair and the continue button based
 * on the stored Facebook login flag, and runs again after a finished login and when the page
 * becomes visible. Only when hosted by OnboardingActivity does the fragment take the host as its
 * OnboardingListener and let skip and continue advance onboarding; elsewhere those two buttons get
 * no click handlers.
 */
package com.bridania.master.livestory;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;

public class LiveStorySetupFragment extends Fragment {
    private static final String TAG = "LiveStorySetupFragment";

    private RelativeLayout facebookLoginButton;
    private ImageView positionIndicator;
    private TextView skipButton;
    private FestButton continueButton;
    /**
     * Set in onAttach only for an onboarding host and null otherwise, which is why the handlers
     * that call it are installed only in that case.
     */
    private OnboardingListener listener;

    public static LiveStorySetupFragment newInstance() {
        return new LiveStorySetupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.livestory_welcome_layout, container, false);
    }

    /**
     * True only when the host is OnboardingActivity; this decides listener binding, the skip and
     * continue handlers, and the analytics screen name.
     */
    public boolean isOnboarding() {
        return getActivity() instanceof OnboardingActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        facebookLoginButton = (RelativeLayout) view.findViewById(R.id.facebook_login_btn);
        positionIndicator = (ImageView) view.findViewById(R.id.position_indicator);
        skipButton = (TextView) view.findViewById(R.id.skip_button);
        continueButton = (FestButton) view.findViewById(R.id.continue_btn);

        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

        pager.setAdapter(new OnboardingPagerAdapter());

        // Fetched once here and captured by the login click handler, so every tap reuses the same
        // FacebookFragment.
        final FacebookFragment facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        // Runs before any click handler is set, so the first frame already reflects whether a
        // Facebook login is stored.
        refreshButtons();

        if (isOnboarding()) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_category_livestory_onboarding_skip),
                            getString(R.string.analytics_action_livestory_onboarding_skip), getString(R.string.analytics_label_livestory_onboarding_skip));
                    listener.onClickNext();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue records the same skip analytics event as the skip button.
                    AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_category_livestory_onboarding_skip),
                            getString(R.string.analytics_action_livestory_onboarding_skip), getString(R.string.analytics_label_livestory_onboarding_skip));
                    listener.onClickNext();
                }
            });
        }

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a finished login refreshes the buttons; on error or cancel they stay as
                // they were.
                facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                    @Override
                    public void onFinished() {
                        refreshButtons();
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onCanceled() {

                    }
                });
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the leftmost visible page while scrolling. When swiping from
                // page 0 to page 1, the indicator keeps image 1 until page 1 settles at offset 0,
                // and only then shows image 2.
                switch (position) {
                    case 0:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_1, null));
                        break;
                    case 1:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_2, null));
                        break;
                    case 2:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_3, null));
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * When logged in to Facebook, only continue is shown; otherwise skip and the Facebook button
     * are shown and continue is hidden. It is called from onViewCreated, after a login and on
     * becoming visible, so the views must already be bound.
     */
    private void refreshButtons() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            skipButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (isOnboarding()) {
            try {
                // A host that is an OnboardingActivity but not an OnboardingListener fails at
                // attach, with a message naming the activity, rather than later on a click.
                listener = (OnboardingListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnboardingListener");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen-view name differs between onboarding and feature entry, so the two can be
        // told apart in analytics.
        if (isOnboarding()) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.livestory_onboarding));
        } else {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.livestory_feature_onboarding));
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshes when the page becomes visible in a host pager, catching a login made
        // elsewhere; it is skipped when the hint comes before onViewCreated, while the
        // buttons are still unset.
        if (isVisibleToUser && skipButton != null) {
            refreshButtons();
        }
    }

    /**
     * Pager adapter that produces the three onboarding screens
     **/
    private final class OnboardingPagerAdapter extends PagerAdapter {

        private OnboardingPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions 0 to 2 map to the three screen layouts; getCount limits the pager to those
            // positions, so the null default is not reached in use.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup layout = null;
            switch (position) {
                case 0:
                    layout = (ViewGroup) inflater.inflate(R.layout.livestory_onboarding_screen_1_layout, container, false);
                    break;
                case 1:
                    layout = (ViewGroup) inflater.inflate(R.layout.livestory_onboarding_screen_2_layout, container, false);
                    break;
                case 2:
                    layout = (ViewGroup) inflater.inflate(R.layout.livestory_onboarding_screen_3_layout, container, false);
                    break;
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the inflated layout itself, as returned by instantiateItem, so it can
            // be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check suffices because each page's key object is its own view.
            return view == object;
        }
    }
}
