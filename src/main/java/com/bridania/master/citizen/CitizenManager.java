/*
 * Wraps the Citizen singleton for user sessions: initialization, anonymous or Facebook login,
 * push-token posting, and token and id lookups. loginIfNeeded picks one path from the current
 * session state. Each path reports to the caller's listener whenever Citizen replies, and
 * Citizen's error messages are dropped. postPushToken records in the active app preferences
 * whether the token reached Citizen.
 */
package com.bridania.master.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.PushTokenType;
import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.AccessToken;

public class CitizenManager {
    public static final String TAG = "CitizenManager";

    /**
     * Calls onFinish whether Citizen reports success or an error, so the caller cannot tell the
     * two apart and carries on either way.
     */
    public static void initialize(final String festivalId, final String festivalKey, final OnFinishListener finishListener){
        Citizen.getInstance().initialize(festivalId, festivalKey, new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                finishListener.onFinish();
            }

            @Override
            public void onError(String errorMessage) {
                finishListener.onFinish();
            }
        });
    }

    /**
     * Picks a path from the current state. With no user token, it creates an anonymous user. With
     * a token, a current Facebook access token and an anonymous user, it logs in with Facebook.
     * Otherwise it completes at once without any login call.
     */
    public static void loginIfNeeded(final OnCompleteListener listener){
        String userToken = getUserToken();

        if(userToken == null){
            createAnonymousUser(new OnCompleteListener(){
                @Override
                public void onComplete() {
                    listener.onComplete();
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }else if(AccessToken.getCurrentAccessToken() != null && isUserAnonymous()){
            loginWithFacebook(AccessToken.getCurrentAccessToken().getToken(), new OnCompleteListener(){
                @Override
                public void onComplete() {
                    listener.onComplete();
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }else{
            //already logged in as a real user or anonymous user
            listener.onComplete();
        }
    }


    /**
     * Forwards Citizen's success or failure to the listener, dropping the error message.
     */
    public static void createAnonymousUser(final OnCompleteListener listener) {
        Citizen.getInstance().createAnonymousUser(new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError();
            }
        });
    }


    public static void loginWithFacebook(String accessToken, final OnCompleteListener listener) {
        Citizen.getInstance().loginWithFacebook(accessToken, new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError();
            }
        });
    }


    public static void postPushToken(String pushToken) {
        // Posting is skipped, and the preference is left unchanged, when there is no user token or
        // the push token is null or empty. A user must therefore exist before the token can be
        // posted.
        if(getUserToken() != null && pushToken != null && !pushToken.isEmpty()){
            Citizen.getInstance().postPushToken(pushToken, PushTokenType.GCM, new Citizen.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // Success sets the posted flag, and any error clears it.
                    PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(true);
                }

                @Override
                public void onError(String errorMessage) {
                    PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(false);
                }
            });
        }
    }

    public static void logout(){
        Citizen.getInstance().logout();
    }

    public static String getUserToken(){
        return Citizen.getInstance().getUserToken();
    }

    public static String getDeviceId(){
        return Citizen.getInstance().getDeviceId();
    }

    public static long getExpirationTime(){
        return Citizen.getInstance().getExpiration();
    }

    public static boolean isUserAnonymous(){
        return Citizen.getInstance().isUserAnonymous();
    }

    public static String getCitizenUserId() {
        return Citizen.getInstance().getCitizenUserId();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Unlike Citizen's own listener, onError carries no message.
     */
    public interface OnCompleteListener {
        void onComplete();
        void onError();
    }
}
