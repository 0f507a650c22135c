/*
 * Hosts the developer screens in R.id.content_frame, starting with the menu fragment. The menu
 * fragment and the presence details fragment call back through the implemented interfaces. Each
 * callback swaps a detail fragment into the same frame and pushes the swap onto the back stack, so
 * Back returns to the previous screen.
 */
package com.bridania.master.developer;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class DeveloperViewActivity extends BaseActivity implements
        DeveloperViewMenuFragment.OnClickGeneralDetailsCallback,
        DeveloperViewMenuFragment.OnClickPresenceDetailsCallback,
        DeveloperViewMenuFragment.OnClickSocialDetailsCallback,
        DeveloperViewPresenceDetailsFragment.OnClickPresenceLogsCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        setTitle(getString(R.string.developer_view_title));

        // Runs only on a fresh start, because after a configuration change the fragment manager
        // restores whatever fragment was in content_frame, and replacing it again would throw away
        // the detail screen being shown.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DeveloperViewMenuFragment fragment = new DeveloperViewMenuFragment();
            // This replace is not added to the back stack, so the menu is the root and Back from
            // it leaves the activity.
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
        }
    }

    // This sends a user to the DeveloperViewGeneralDetailsFragment.
    @Override
    public void onClickGeneralDetails() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every detail transaction is named after the menu class, and popping one restores the
        // screen that was showing before the replace.
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        ft.replace(R.id.content_frame, new DeveloperViewGeneralDetailsFragment());
        ft.commit();
    }

    // This sends a user to the DeveloperViewPresenceDetailsFragment.
    @Override
    public void onClickPresenceDetails() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        ft.replace(R.id.content_frame, new DeveloperViewPresenceDetailsFragment());
        ft.commit();
    }

    // This sends a user to the DeveloperViewSocialDetailsFragment.
    @Override
    public void onClickSocialDetails() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        ft.replace(R.id.content_frame, new DeveloperViewSocialDetailsFragment());
        ft.commit();
    }

    // This sends a user to the DeveloperViewLogsFragment.
    @Override
    public void onClickPresenceLogs() {
        // Reached from the presence details screen, so Back goes to presence details first and
        // then to the menu, though this entry is also named after the menu class.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        ft.replace(R.id.content_frame, new DeveloperViewLogsFragment());
        ft.commit();
    }
}
