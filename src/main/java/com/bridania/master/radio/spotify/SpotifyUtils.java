/*
 * Runs the Spotify login flow and stores its results in user preferences. loginToSpotify opens the
 * Spotify authorization screen and asks for a code. The activity result must then be passed to
 * setSpotifyToken. That method swaps the code for access and refresh tokens through the app's swap
 * service and saves them. It then fetches the user profile with the new token, saves it, and calls
 * the listener on the main thread. Errors reach listener.onError as 403, or 405 for an unexpected
 * response type. saveRefreshResponse updates only the access token.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SpotifyUtils {

    public static final String TAG = "Spotify Utils";

    public static void setSpotifyToken(int requestCode,
                                       int resultCode,
                                       Intent intent,
                                       final SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {

        {
            // Results with any other request code are ignored and the listener is never called, so
            // only the login started by loginToSpotify is handled.
            if (requestCode == 1138) {

                AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
                switch (response.getType()) {
                    case CODE:

                        // The swap endpoint is built per app from the active app id.
                        String swapUrl = "https://spotify-api.example/v1/" + PreferencesFactory.getActiveAppPreferences().getAppId() + "/swap";

                        // The swap is subscribed on a new thread and the flatMap runs on another
                        // new thread; only the final result is moved to the main thread, so
                        // listener callbacks run there.
                        FestApiClient.getInstance().getService()
                                .swapSpotifyCode(swapUrl, response.getCode())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(Schedulers.newThread())
                                .flatMap(swapResponses -> {

                                    // A failed swap becomes an error Single, which skips the user
                                    // fetch and reaches SpotifyAuthErrorConsumer, reporting 403.
                                    if (swapResponses.isSuccessful()) {
                                        SwapResponse swapResponse = swapResponses.body();

                                        //Just persisting the accessToken/refreshToken coming from the swap service
                                        SpotifyUtils.saveSwapResponse(swapResponse);

                                        //getting the user using our freshly persisted access token
                                        return FestApiClient.getInstance()
                                                .getService()
                                                .getSpotifyUser("https://api.spotify.com/v1/me/",
                                        "Bearer " + swapResponse.getAccessToken());
                                    } else {
                                        return Single.error(new Throwable());
                                    }

                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        spotifyUserResponse -> {
                                            // Saving the user fills the country code that
                                            // SpotifyApiClient later uses for its market
                                            // parameter.
                                            if (spotifyUserResponse.isSuccessful()) {
                                                SpotifyUtils.saveSpotifyUser(spotifyUserResponse.body());
                                                listener.onFinished();
                                            } else {
                                                listener.onError(403);
                                            }
                                        },
                                        new SpotifyAuthErrorConsumer(listener));

                        break;

                    case ERROR:
                        listener.onError(403); // REQUEST FORBIDDEN
                        break;

                    default:
                        listener.onError(405); // METHOD_NOT_ALLOWED
                        break;
                }
            }

        }

    }

    /**
     * Package-private so SpotifyAuthErrorConsumer can call it from its error callback.
     */
    static final void reportLoginError(SpotifyApiClient.OnGetSpotifyUserInfoListener listener) throws Exception{
        listener.onError(403); // REQUEST FORBIDDEN;
    }

    /**
     * Throws if the product is null.
     */
    public static void saveSpotifyUser(SpotifyUser spotifyUser){
            PreferencesFactory.getFestUserPreferences().setSpotifyDisplayName(spotifyUser.getDisplayName());
            PreferencesFactory.getFestUserPreferences().setSpotifyEmail(spotifyUser.getEmail());
            PreferencesFactory.getFestUserPreferences().setSpotifyId(spotifyUser.getId());
            PreferencesFactory.getFestUserPreferences().setSpotifyProductType(spotifyUser.getProduct());
            // Premium is derived from the product string, so only the exact value premium sets the
            // flag.
            PreferencesFactory.getFestUserPreferences().setSpotifyPremium(spotifyUser.getProduct().equals("premium"));
            PreferencesFactory.getFestUserPreferences().setSpotifyCountryCode(spotifyUser.getCountry());
    }

    public static void saveSwapResponse(SwapResponse swapResponse) {

        // Both tokens are replaced together after a code swap.
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(swapResponse.getAccessToken());
        PreferencesFactory.getFestUserPreferences().setSpotifyRefreshToken(swapResponse.getRefreshToken());
    }

    public static void saveRefreshResponse(RefreshResponse refreshResponse) {
        // Only the access token is replaced; the stored refresh token stays for later refreshes.
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(refreshResponse.getAccessToken());
    }

    public static void loginToSpotify(Activity activity) {
        String clientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        String redirectUri = PreferencesFactory.getActiveAppPreferences().getSpotifyRedirectUri();
        // Without a configured client id and redirect URI, no login is started and nothing is
        // reported to the caller.
        if(clientId != null && redirectUri != null) {
            // Prepare Spotify login request.
            // The request code 1138 identifies the authentication
            // response handled by setSpotifyToken.
            AuthenticationRequest.Builder spotifyAuthenticationRequestBuilder =
                    new AuthenticationRequest.Builder(clientId,
                            AuthenticationResponse.Type.CODE,
                            redirectUri);
            // ID of client application, defined when created client application.
            // Response type is either token or code, same as used when starting OAuth request manually.
            // URI to which Spotify should redirect after a completed authentication process.
            spotifyAuthenticationRequestBuilder.setScopes(new String[]{"user-read-private", "playlist-read-private", "streaming", "user-read-email"});
            AuthenticationRequest mRequest = spotifyAuthenticationRequestBuilder.build();
            // The login screen is started for a result from the given activity, so that activity
            // must forward its result to setSpotifyToken.
            AuthenticationClient.openLoginActivity(activity, 1138, mRequest);
        }
    }

}
