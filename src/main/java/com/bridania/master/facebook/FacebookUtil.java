package com.bridania.master.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Graph API look-ups for one user, answered asynchronously through the callbacks below.
 */
public class FacebookUtil {

    public interface RetrieveCoverImageUrlCallback {
        void onComplete(String url);

        void onError(Exception e);
    }

    public interface RetrieveEmailCallback {
        void onComplete(String email);

        void onError(Exception exception);
    }

    /**
     * Asks for the user's cover photo; onComplete gets the cover's "source" URL.
     */
    public static void retrieveCoverImageUrl(String facebookId, final RetrieveCoverImageUrlCallback callback) {
        request(facebookId, "cover", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    check(response);
                    JSONObject cover = response.getJSONObject().getJSONObject("cover");
                    callback.onComplete(cover.getString("source"));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Asks for the user's e-mail address (needs the "email" read permission).
     */
    public static void retrieveFacebookUserEmail(String facebookId, final RetrieveEmailCallback callback) {
        request(facebookId, "email", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    check(response);
                    callback.onComplete(response.getJSONObject().getString("email"));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    private static void request(String facebookId, String fields, GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        new GraphRequest(AccessToken.getCurrentAccessToken(), facebookId, parameters, HttpMethod.GET, callback).executeAsync();
    }

    private static void check(GraphResponse response) throws Exception {
        if (response.getError() != null) {
            throw response.getError().getException();
        }
        if (response.getJSONObject() == null) {
            throw new Exception("Empty Graph response");
        }
    }
}
