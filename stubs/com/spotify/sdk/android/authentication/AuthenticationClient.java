/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which no
 * package registry serves in this package. A plain stand-in: the login screen asks the account
 * service's authorize address for a code for the request (no account page is shown) and answers it.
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
        activity.startActivityForResult(new Intent(activity, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_REQUEST_URL, request.toUri()), requestCode);
    }
}
