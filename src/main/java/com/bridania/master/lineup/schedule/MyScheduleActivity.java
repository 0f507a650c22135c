/*
 * Hosts the user's schedule. On first creation it adds either the sharing schedule fragment or the
 * plain one, depending on the schedule-share preference. It pushes the schedule through
 * ScheduleShareManager each time it pauses, and it answers the ScheduleCallback lineup click by
 * opening the lineup tabs.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;

public class MyScheduleActivity extends BaseActivity implements ScheduleCallback {

    public static Intent createIntent(Context context) {
        return new Intent(context, MyScheduleActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.lineup_title_my_schedule);
        setDrawerAllEnabled(true);

        if (savedInstanceState == null) {
            // Chosen only once; after recreation the fragment manager restores whichever fragment
            // was added, even if the preference has changed since.
            Fragment fragment = PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()
                    ? ScheduleSharingFragment.newInstance()
                    : MyScheduleFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Runs after every pause, including rotation and leaving for the lineup screen.
        ScheduleShareManager.triggerSchedulePush();
    }

    @Override
    public void onClickLineup() {
        Intent lineupIntent = LineupTabActivity.createIntent(MyScheduleActivity.this, getString(R.string.lineup_title));

        startActivity(lineupIntent);
    }
}
