/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which no
 * package registry serves in this package. A plain stand-in: the login screen asks the account
 * service's authorize address for a code for the request (no account page is shown) and answers it.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;

/** The login screen: follows the authorize address to its redirect and answers the code it carries. */
public class LoginActivity extends Activity {

    static final String EXTRA_REQUEST_URL = "request_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String requestUrl = getIntent().getStringExtra(EXTRA_REQUEST_URL);
        if (requestUrl == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent answer = new Intent();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    String location = connection.getHeaderField("Location");
                    String code = location == null ? null : Uri.parse(location).getQueryParameter("code");
                    if (code != null) {
                        answer.putExtra(AuthenticationClient.EXTRA_CODE, code);
                    } else {
                        answer.putExtra(AuthenticationClient.EXTRA_ERROR, "HTTP " + connection.getResponseCode());
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    answer.putExtra(AuthenticationClient.EXTRA_ERROR, String.valueOf(e));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, answer);
                        finish();
                    }
                });
            }
        }).start();
    }
}
