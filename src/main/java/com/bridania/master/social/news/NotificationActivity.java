package com.bridania.master.social.news;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The notifications (pushed and on-site messages) as a screen of their own.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notifications_title);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new NotificationsFragment(), NotificationsFragment.TAG)
                    .commit();
        }
    }
}
