/*
 * Hosts the tag selection fragment in the content frame with the drawer disabled and a
 * notifications title. Only the on-site flag is forwarded from the launching intent, defaulting to
 * false. As the OnboardingListener, this activity receives the fragment's onClickNext once a
 * selection is saved and closes itself.
 */
package com.bridania.master.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.util.BundleChecker;

public class PushTagSelectionActivity extends BaseActivity implements OnboardingListener {

    public final static String TAG = PushTagSelectionActivity.class.getSimpleName();
    public static final String EXTRA_USE_ONSITE = PushTagSelectionFragment.ARG_USE_ONSITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
        setTitle(getString(R.string.notifications));

        // Only the on-site flag is copied into the new bundle. The onboarding flag is left out, so
        // the fragment falls back to its default for that flag.
        Bundle clonedExtras = new Bundle();
        clonedExtras.putBoolean(EXTRA_USE_ONSITE, BundleChecker.getExtra(EXTRA_USE_ONSITE, false, getIntent().getExtras()));

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        Fragment pushSelectionFragment = Fragment.instantiate(this, PushTagSelectionFragment.class.getName(), clonedExtras);

        // This runs on every onCreate, so after the activity is recreated the restored fragment is
        // replaced by a new instance.
        mFragmentTransaction.replace(R.id.content_frame, pushSelectionFragment);

        mFragmentTransaction.commit();
    }

    @Override
    public void onClickNext() {
        // The screen is closed once the fragment has finished saving.
        finish();
    }
}
