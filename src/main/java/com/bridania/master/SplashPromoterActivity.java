package com.bridania.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point of a notification that the app posts itself (an event alert): opens the app's start
 * screen with the notification's extras, so that screen can show its message
 * (Utils.handleNotification), and closes.
 */
public class SplashPromoterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(SplashAppActivity.getLaunchIntent(this, new Intent().putExtras(getIntent())));
        finish();
    }
}
