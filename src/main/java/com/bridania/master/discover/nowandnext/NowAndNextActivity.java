/*
 * Opens a screen titled from a string resource, with setDrawerAllEnabled(false), whose content is
 * a NowAndNextListFragment placed in content_frame.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NowAndNextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDrawerAllEnabled(false);
        setTitle(R.string.nowandnext_title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only when none has already been restored into content_frame.
        if (fragmentManager.findFragmentById(R.id.content_frame) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Fragment.instantiate creates the list fragment from its class name, with no
            // arguments bundle.
            Fragment fragment = Fragment.instantiate(NowAndNextActivity.this, NowAndNextListFragment.class.getName());
            fragmentTransaction.add(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }
    }
}
