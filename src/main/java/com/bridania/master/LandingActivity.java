/*
 * Landing screen. It sets its layout and title once on create. On every resume it hands the
 * launching intent to the notification and special-launch handlers, then records a landing screen
 * view.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.Utils;

public class LandingActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, LandingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);
        setTitle(R.string.landing_title);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume, not only the first, so getIntent() is passed to both handlers
        // every time the screen returns to the foreground.
        Utils.handleNotification(getIntent(), this);
        Utils.handleSpecialLaunch(getIntent(), this);

        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_landing));
    }
}
