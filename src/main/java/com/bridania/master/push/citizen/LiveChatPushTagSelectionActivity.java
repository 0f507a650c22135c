/*
 * Hosts LiveChatPushTagSelectionFragment in content_frame with the navigation drawer off and the
 * live chat notifications title, and reports a screen view to analytics each time the screen
 * resumes. All loading and saving happen inside the fragment.
 */
package com.bridania.master.push.citizen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

/**
 * Activity hosting the push settings screen
 */
public class LiveChatPushTagSelectionActivity extends BaseActivity {

    public static final String TAG = "LiveChatPushTagSelectionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable the navigation drawer
        setDrawerAllEnabled(false);

        setTitle(getString(R.string.livechat_notifications));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Built through the no-argument constructor, with no arguments bundle.
        Fragment currentFragment = Fragment.instantiate(this, LiveChatPushTagSelectionFragment.class.getName());

        // replace swaps out whatever fragment already sits in content_frame, including one
        // restored from savedInstanceState.
        transaction.replace(R.id.content_frame, currentFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to the screen counts as another
        // view.
        AnalyticsManagerVersion4.trackScreenView(LiveChatPushTagSelectionActivity.this, getClass());
    }
}
