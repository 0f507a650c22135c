package com.bridania.master.radio.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts RadioHistoryFragment, the list of songs the radio has played.
 */
public class RadioHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.watch_history_title);
        setDrawerAllEnabled(false);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(this, RadioHistoryFragment.class.getName());
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }
    }
}
