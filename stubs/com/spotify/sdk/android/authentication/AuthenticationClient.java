/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which no
 * package registry serves in this package. A plain stand-in: no Spotify account service is here, so
 * the login screen answers at once that no sign-in took place.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

/** Opens the login screen and reads its result. */
public class AuthenticationClient {

    static final String EXTRA_CODE = "code";
    static final String EXTRA_ERROR = "error";

    /** CODE or ERROR from a RESULT_OK answer that holds one, EMPTY otherwise (cancelled). */
    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (intent.getStringExtra(EXTRA_ERROR) != null) {
                return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null);
            }
            String code = intent.getStringExtra(EXTRA_CODE);
            if (code != null) {
                return new AuthenticationResponse(AuthenticationResponse.Type.CODE, code);
            }
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
    }

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }
}
