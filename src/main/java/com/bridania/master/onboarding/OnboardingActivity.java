/*
 * Hosts the onboarding wizard: a ViewPager whose pages come from the asset list read by
 * OnboardingManager, above a header row with one numbered circle per page. The navigation methods
 * (next, previous, back and direct jump) each follow the same order. They record the old index in
 * mPreviousPage, move the pager, then call updatePositionHeader to restyle the two circles and log
 * a screen view. Pages call back through OnboardingListener; onClickNext on the last page finishes
 * onboarding by launching the configured landing activity, saving the completed flag and closing
 * this activity. It also receives the Spotify login result and forwards it to any attached Spotify
 * onboarding page.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.Utils;

import java.net.HttpURLConnection;
import java.util.List;

public class OnboardingActivity extends PagerActivity implements OnboardingListener {
    public static final String TAG = OnboardingActivity.class.getSimpleName();

    /**
     * Gets one child per adapter page, added in page order in onCreate, so a child's index equals
     * its pager position.
     */
    protected LinearLayout mHeaderLayout;

    /**
     * Index of the page shown before the latest move; updatePositionHeader uses it to restore the
     * outlined style on that circle. It is restored from the saved instance state.
     */
    protected int mPreviousPage = 0;

    protected ViewPager mPager;

    public SimpleFragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.base_onboarding_activity); // pager layout

        this.setDrawerAllEnabled(false); // disable the drawer for onboarding

        this.mHeaderLayout = (LinearLayout) this.findViewById(R.id.onboarding_position_header);
        this.mPager = (ViewPager) this.findViewById(R.id.onboarding_view_pager);

        // Keeps up to four pages on each side of the current one alive, so nearby steps keep their
        // fragments while the user moves back and forth.
        this.mPager.setOffscreenPageLimit(4);

        this.mAdapter = new SimpleFragmentPagerAdapter(this, this.getFragments());

        this.setPagerAdapter(mAdapter);

        int count = mAdapter.getCount();
        // Circles are numbered from 1 for display while pages index from 0; with five pages the
        // labels "1" to "5" sit at children 0 to 4.
        for (int i = 1; i <= count; i++) {
            final LinearLayout posView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.onboarding_position_value, null);
            TextView tv = (TextView) posView.findViewById(R.id.onboarding_position_number);
            tv.setText(String.valueOf(i));
            mHeaderLayout.addView(posView);
        }

        this.mPager.setAdapter(mAdapter);

        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState; without it, getInt returns 0.
            this.mPreviousPage = savedInstanceState.getInt("current_position");
        }

        this.updatePositionHeader(this.mPreviousPage, this.mPager.getCurrentItem());
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_position", this.mPager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Utils.handleNotification(intent, this);
        Utils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onBackPressed() {
        if (this.mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button.  This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            this.mPreviousPage = this.getCurrentPage();
            this.mPager.setCurrentItem(this.mPager.getCurrentItem() - 1);
            this.updatePositionHeader(this.mPager.getCurrentItem(), this.mPreviousPage);
        }
    }

    public int getCurrentPage() {
        return this.mPager.getCurrentItem();
    }

    /**
     * Does nothing on the first page; otherwise does the same bookkeeping as a back press but
     * never leaves the activity.
     */
    public void onClickPrevious() {

        if( this.mPager.getCurrentItem() == 0 ) {
            return;
        }

        // Select the previous step.
        this.mPreviousPage = this.getCurrentPage();
        this.mPager.setCurrentItem(this.mPager.getCurrentItem() - 1);
        this.updatePositionHeader(this.mPager.getCurrentItem(), this.mPreviousPage);
    }

    @Override
    public void onClickNext() {
        // If this is the last step, exit wizard
        if (this.mPager.getCurrentItem() == this.mAdapter.getCount() - 1) {
            // The last index is getCount() - 1; with five pages, next on index 4 ends onboarding
            // instead of moving.
            this.onOnboardingFinish();
        } else { // Otherwise, select the next step.
            this.mPreviousPage = this.getCurrentPage();
            this.mPager.setCurrentItem(this.mPager.getCurrentItem() + 1);
            this.updatePositionHeader(this.mPager.getCurrentItem(), this.mPreviousPage);
        }
    }

    public void goToPager(int position) {
        // Out-of-range positions are ignored, so the pager and header are never asked for an index
        // outside 0..getCount()-1.
        if( position < 0 || position >= mAdapter.getCount() ) {
            return;
        }
        this.mPreviousPage = this.getCurrentPage();
        this.mPager.setCurrentItem(position);
        this.updatePositionHeader(this.mPager.getCurrentItem(), this.mPreviousPage);
    }

    public void refresh() {
        // Only the pager is told to re-read the adapter; the header circles built in onCreate are
        // not touched.
        mAdapter.notifyDataSetChanged();
    }

    public SimpleFragmentPagerAdapter getAdapter() {
        return this.mAdapter;
    }

    /**
     * Order matters: a landing class that cannot be found throws IllegalStateException before the
     * completed flag is saved or the activity finished. So a misconfigured launch leaves
     * onboarding marked incomplete.
     */
    protected void onOnboardingFinish() {
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_category_onboarding), getString(R.string.analytics_action_complete), getString(R.string.analytics_label_onboarding_completed));


        final Intent launchIntent = new Intent();

        final Class<?> landingActivityClass = ClassFinder.findClass(this, this.getString(R.string.launch_onboarding_finish));
        if (landingActivityClass == null) {
            throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
        }

        launchIntent.setClass(this, landingActivityClass);
        this.startActivity(launchIntent);

        // Written only after startActivity has returned, just before this activity finishes.
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);

        this.finish();
    }

    public List<SimpleFragmentPagerAdapter.FragmentParams> getFragments() {

        final OnboardingManager onboarding = new OnboardingManager();

        // Uses the application context to read the asset; if loading fails part-way, the list
        // holds only the pages parsed so far.
        return onboarding.loadFragments(this.getApplicationContext());
    }

    @Override
    public void setPagerAdapter(PagerAdapter adapter) {
        // Binds the adapter straight to this activity's own pager.
        this.mPager.setAdapter(adapter);
    }

    /**
     * The old circle gets the outlined, unselected style and the new one the filled, selected
     * style; if both indices are equal, the selected style wins because it is applied second. A
     * screen view is logged only for BaseFragment pages with automatic tracking on. Any exception,
     * such as a null child for an index the header lacks, is printed and swallowed, so header
     * trouble never interrupts navigation.
     */
    protected void updatePositionHeader(int newPosition, int prevPosition) {
        try {
            LinearLayout prevPositionView = (LinearLayout) this.mHeaderLayout.getChildAt(prevPosition);
            LinearLayout positionView = (LinearLayout) this.mHeaderLayout.getChildAt(newPosition);

            TextView prevPositionText = (TextView) prevPositionView.findViewById(R.id.onboarding_position_number);
            TextView positionText = (TextView) positionView.findViewById(R.id.onboarding_position_number);

            prevPositionText.setTextColor(this.getResources().getColor(R.color.onboarding_unselected_text_color));
            prevPositionText.setBackgroundResource(R.drawable.white_circle_outline);
            positionText.setTextColor(this.getResources().getColor(R.color.onboarding_selected_text_color));
            positionText.setBackgroundResource(R.drawable.white_circle_filled);

            android.support.v4.app.Fragment selectedFragment = this.getAdapter().getItem(newPosition);
            if(selectedFragment instanceof BaseFragment && ((BaseFragment) selectedFragment).isAutomaticTrackingEnabled()) {
                AnalyticsManagerVersion4.trackScreenView(getApplicationContext(), selectedFragment.getClass());
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Spotify login
        if (requestCode == 1138) {
            // On success, every attached SpotifyOnboardingFragment refreshes its login buttons. On
            // error, only HTTP 403 shows a toast; other error codes are silent.
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, data, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onFinished() {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof SpotifyOnboardingFragment) {
                            ((SpotifyOnboardingFragment) fragment).updateLoginButtons(true);
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        Toast.makeText(getBaseContext(), getString(R.string.spotify_login_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
