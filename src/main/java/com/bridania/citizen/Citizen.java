package com.bridania.citizen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.bridania.citizen.api.client.CitizenApiClient;
import com.bridania.citizen.models.TokenResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The Citizen user-identity SDK: initialize once per start, then log in (anonymously or with
 * Facebook) and post the push token. Listeners are called on the main thread. The user token is
 * a JWT; its "sub" and "exp" claims give the Citizen user id and the expiry.
 */
@SuppressLint("CheckResult")
public class Citizen {

    private static Citizen instance;

    CitizenPreferences preferences;

    /**
     * The SDK is handed no Context, so it takes the running application's.
     */
    private Citizen() {
        try {
            AppContextHolder.appContext = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("Citizen needs a running application", e);
        }
        preferences = new CitizenPreferences(AppContextHolder.appContext);
    }

    public static synchronized Citizen getInstance() {
        if (instance == null) {
            instance = new Citizen();
        }
        return instance;
    }

    /**
     * appId names the Citizen application (the API path /users/<appId>); deviceToken identifies
     * this device.
     */
    public void initialize(String appId, String deviceToken, OnCompleteListener listener) {
        Utils.fetchAdvertisingId(AppContextHolder.appContext)
                .subscribe(new AdIdInitConsumer(this, appId, deviceToken, listener),
                        throwable -> listener.onError(throwable.getMessage()));
    }

    public void createAnonymousUser(OnCompleteListener listener) {
        CitizenApiClient.getCitizenApiClientService()
                .createAnonymousUser(preferences.getDeviceToken(), preferences.getAdId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaveTokenConsumer(this, listener), throwable -> listener.onError(throwable.getMessage()));
    }

    public void loginWithFacebook(String accessToken, OnCompleteListener listener) {
        CitizenApiClient.getCitizenApiClientService()
                .loginWithFacebook(accessToken, preferences.getDeviceToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaveTokenResponseConsumer(this, listener), throwable -> listener.onError(throwable.getMessage()));
    }

    public void postPushToken(String pushToken, PushTokenType type, OnCompleteListener listener) {
        CitizenApiClient.getCitizenApiClientService()
                .postPushToken(getUserToken(), pushToken, type.name())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onComplete, throwable -> listener.onError(throwable.getMessage()));
    }

    public void saveTokenResponse(TokenResponse tokenResponse) {
        preferences.prefs.edit()
                .putString("citizen_token", tokenResponse.getToken())
                .putBoolean("citizen_is_anonymous", tokenResponse.isAnonymous())
                .apply();
    }

    /**
     * Forgets the user; the device token, ad id and app id stay.
     */
    public void logout() {
        preferences.prefs.edit().remove("citizen_token").remove("citizen_is_anonymous").apply();
    }

    public String getUserToken() {
        return preferences.getToken();
    }

    public String getDeviceId() {
        return preferences.getDeviceToken();
    }

    public boolean isUserAnonymous() {
        return preferences.isAnonymous();
    }

    /**
     * Seconds since the epoch; 0 without a token.
     */
    public long getExpiration() {
        return tokenClaims().optLong("exp");
    }

    public String getCitizenUserId() {
        return tokenClaims().optString("sub", null);
    }

    private JSONObject tokenClaims() {
        String token = getUserToken();
        try {
            String payload = token.split("\\.")[1];
            return new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), "UTF-8"));
        } catch (Exception noToken) {
            return new JSONObject();
        }
    }

    public interface OnCompleteListener {
        void onComplete();

        void onError(String errorMessage);
    }
}
