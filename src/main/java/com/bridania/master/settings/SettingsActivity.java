/*
 * Hosts the settings screen in a single fragment and can also be started to log in to or out of
 * Facebook automatically. The static factory methods put an auto-login flag and a login type in
 * the intent. onCreate reads them and finishes at once with RESULT_OK when the account is already
 * in the requested state. Otherwise it passes the type to SettingsFragment as an argument.
 * onActivityResult takes the result of the Spotify login, stores the token, and then refreshes the
 * fragment's Spotify button.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.util.BundleChecker;

public class SettingsActivity extends BaseActivity implements SettingsFragment.Callback {

    public static final String TAG = "SettingsActivity";

    protected static final String INTENT_AUTOLOGIN = "AUTO_LOGIN";
    protected static final String INTENT_AUTOLOGIN_TYPE = "AUTO_LOGIN_TYPE";

    /**
     * These two values are the only login types that onCreate checks for. Any other value sent
     * under INTENT_AUTOLOGIN_TYPE adds no argument, so the fragment opens as a plain settings
     * screen.
     */
    protected static final int AUTOLOGIN_FACEBOOK = 1;
    protected static final int AUTOLOGOUT_FACEBOOK = 3;

    public static Intent createIntent(Context context) {
        return new Intent(context, LaunchManager.getSettingsClass(context));
    }

    /**
     * Sets both the flag and the type in the same intent. onCreate reads the type as a required
     * extra whenever the flag is true.
     */
    public static Intent createIntentForAutoLoginFacebook(Context context) {
        Intent intent = new Intent(context, LaunchManager.getSettingsClass(context));
        intent.putExtra(INTENT_AUTOLOGIN, true);
        intent.putExtra(INTENT_AUTOLOGIN_TYPE, AUTOLOGIN_FACEBOOK);

        return intent;
    }

    public static Intent createIntentForAutoLogoutFacebook(Context context) {
        Intent intent = new Intent(context, LaunchManager.getSettingsClass(context));
        intent.putExtra(INTENT_AUTOLOGIN, true);
        intent.putExtra(INTENT_AUTOLOGIN_TYPE, AUTOLOGOUT_FACEBOOK);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        SettingsActivity settingsActivity = this;
        // A missing flag counts as false, so an intent from createIntent opens the normal settings
        // screen with an empty argument bundle.
        boolean isAutoLogin = BundleChecker.getExtra(INTENT_AUTOLOGIN, false, settingsActivity.getIntent().getExtras());

        Bundle extras = new Bundle();

        if (isAutoLogin) {
            
            int socialType = BundleChecker.getExtraOrThrow(INTENT_AUTOLOGIN_TYPE, Integer.class, settingsActivity.getIntent().getExtras());

            if (socialType == AUTOLOGIN_FACEBOOK) {

                // Logging in when the user is already logged in has nothing left to do, so the
                // caller gets RESULT_OK without the fragment doing any work.
                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The fragment gets the type through its arguments. That lets it start the
                    // Facebook login itself.
                    extras.putInt(INTENT_AUTOLOGIN_TYPE, AUTOLOGIN_FACEBOOK);
                }

            } else if (socialType == AUTOLOGOUT_FACEBOOK) {

                // This is the reverse check: a logout request when the user is already logged out
                // finishes with success at once.
                if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    extras.putInt(INTENT_AUTOLOGIN_TYPE, AUTOLOGOUT_FACEBOOK);
                }
            }
        }

        performFragmentTransaction(extras);
    }

    @Override
    public void onUserDataDeleted() {

    }

    /**
     * Uses replace with SettingsFragment.TAG, so there is one settings fragment in content_frame.
     * The Spotify callback in onActivityResult finds it again by that same tag.
     */
    public void performFragmentTransaction(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SettingsFragment newFragment = new SettingsFragment();
        newFragment.setArguments(args);
        ft.replace(R.id.content_frame, newFragment, SettingsFragment.TAG);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Spotify login request
            case 1138:
                // The token is stored first. The fragment's Spotify button is refreshed only in
                // onFinished, after the user info call comes back.
                SpotifyUtils.setSpotifyToken(requestCode, resultCode, data,
                        new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                    @Override
                    public void onFinished() {
                        FragmentManager fm = getSupportFragmentManager();
                        SettingsFragment settingsFragment = (SettingsFragment) fm.findFragmentByTag(SettingsFragment.TAG);
                        settingsFragment.updateSpotifyButton();
                    }

                    @Override
                    public void onError(int code) {
                        // Only this error code shows the login-failed toast. Every other code is
                        // dropped without telling the user.
                        if (code == 403) {
                            Toast.makeText(getBaseContext(), getString(R.string.spotify_login_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }

    }
}
