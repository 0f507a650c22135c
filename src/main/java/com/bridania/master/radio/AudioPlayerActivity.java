/*
 * Hosts the radio screen, picking from the intent's type and data, network state and a stored
 * token whether a login fragment, the player fragment or an error fragment fills the content
 * frame. Login results come back through onActivityResult. A failed authorization reported by the
 * player fragment triggers a token refresh whose asynchronous chain is held in a
 * CompositeDisposable and disposed in onDestroy.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.util.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AudioPlayerActivity extends BaseActivity implements AudioPlayerFragment.OnErrorListener, AudioPlayerFragment.SpotifyAuthFailedListener {

    public static final String TAG = "AudioPlayerActivity";

    /**
     * Read from the extras "type" and "data" and passed to the player fragment; type also goes to
     * error fragments.
     */
    private int type;
    private String data;
    private CompositeDisposable disposables2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);

        disposables2 = new CompositeDisposable();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type");
            data = extras.getString("data");
            showInitialScreen();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            type = extras.getInt("type");
            data = extras.getString("data");
            showInitialScreen();
        }
    }


    /**
     * With no network it shows error 400 and stops. Otherwise only type 1 skips the token check,
     * and any other type without a stored token goes to login first.
     */
    private void showInitialScreen() {
        if (!Utils.hasNetwork(getApplicationContext())) {
            onError(400);
            return;
        }
        if (type != 1
                && PreferencesFactory.getFestUserPreferences().getSpotifyToken() == null) {
            showSpotifyLogin();
        } else {
            showAudioPlayer();
        }
    }

    public void showSpotifyLogin() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, new SpotifyLoginFragment());
        // commitAllowingStateLoss lets the swap run even after state has been saved, e.g. from an
        // asynchronous callback, at the cost of the change being lost if the activity is
        // recreated.
        ft.commitAllowingStateLoss();
    }

    public void showAudioPlayer() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, AudioPlayerFragment.newInstance(type, data));
        ft.commitAllowingStateLoss();

    }

    public void onClickRetry(View v) {
        showInitialScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for this request code are handled. On success the token is stored and the
        // player is shown; error codes other than 403 leave the current screen unchanged.
        if (requestCode == 1138) {
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, intent, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onFinished() {
                    AnalyticsManagerVersion4.trackEvent(getApplicationContext(), getString(R.string.analytics_category_radio),
                            getString(R.string.analytics_action_authenticate),
                            getString(R.string.analytics_label_spotify_login));
                    showAudioPlayer();
                }

                @Override
                public void onError(int errorCode) {
                    if (errorCode == 403) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, AudioErrorFragment.newInstance(403, type));
                        ft.commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    @Override
    public void onSpotifyAuthFailed() {
        refreshToken();
    }

    /**
     * Runs the refresh call on a new thread. A successful response is saved and its new access
     * token is sent as a Bearer header to fetch the user, while an unsuccessful response becomes
     * an error. Results reach the two consumers, which are given this activity, on the main
     * thread.
     */
    public void refreshToken() {
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        String refreshToken = PreferencesFactory.getFestUserPreferences().getSpotifyRefreshToken();;
        Disposable d = FestApiClient.getInstance().getService().getSpotifyRefreshToken("https://spotify-api.bridania.com/v1/" + appId + "/refresh", refreshToken)
                .subscribeOn(Schedulers.newThread())
                .flatMap(response -> {
            if (response.isSuccessful()) {
                RefreshResponse refreshResponse = response.body();

                SpotifyUtils.saveRefreshResponse(refreshResponse);
                return FestApiClient.getInstance().getService().getSpotifyUser("https://api.spotify.com/v1/me/",
                        "Bearer " + refreshResponse.getAccessToken());
            } else {
                return Single.error(new Throwable());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AudioPlayerLoginConsumer(this), new AudioPlayerErrorConsumer(this));
        // Kept so that onDestroy can cancel a refresh still in flight before it reports to a
        // destroyed activity.
        disposables2.add(d);
    }

    @Override
    public void onError(int errorType) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, AudioErrorFragment.newInstance(errorType, type));
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        disposables2.dispose();
        super.onDestroy();
    }

}
