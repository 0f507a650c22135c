/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which no
 * package registry serves in this package. A plain stand-in: no Spotify account service is here, so
 * the login screen answers at once that no sign-in took place.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.os.Bundle;

/** The login screen: with no account service here it closes at once, cancelled. */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
