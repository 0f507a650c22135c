/*
 * Keeps the GCM registration token and the server's device registration in step. The cached id
 * counts as valid only while it is non-empty and matches the app version it was saved under. When
 * it is not valid, RegistrationIntentService is started to fetch a new token. registerDevice posts
 * tags, the enabled flag, the token, the device id and the language as JSON to the server host. It
 * records in active-app preferences whether that post must be retried, and
 * checkAndRegisterGCMIfNeeded re-posts only while that flag is set.
 */
package com.bridania.master.push.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtils {
    public static final String TAG = "GCM Push";

    /**
     * Returns the cached id, which may be empty. When it is empty, the token is fetched in the
     * background, so this call still returns "" and a later call sees the new value.
     */
    public static String checkAndRegisterGCMIfNeeded(Context context) {
        // Try to get the stored GCM registration id
        String regId = getRegistrationId();
        if (!regId.isEmpty()) {
            if (PreferencesFactory.getActiveAppPreferences().getRetryPushRegistration()) {
                retryRegistration();
            }
        }
        else {
            // Launch in IntentService
            Intent registerIntent = new Intent(context, RegistrationIntentService.class);
            context.startService(registerIntent);
        }

        return regId;
    }

    /**
     * Returns false for every non-success code. Only user-recoverable errors also show the error
     * dialog, posted to the UI thread with request code 9000.
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000).show();
                    }
                });
            }
            return false;
        }

        return true;
    }


    /**
     * A stored version of -1 is accepted as matching. A stored version 5 with current version 6
     * returns "", which forces a new token.
     */
    public static String getRegistrationId() {
        GCMPreferences preferences = PreferencesFactory.getGCMPreferences();
        String registrationId = preferences.getGCMRegistrationId();
        if (registrationId.isEmpty()) {
            return "";
        }

        int registeredVersion = preferences.getPreviousAppVersion();
        int currentVersion = getAppVersionCode();
        if ((registeredVersion != -1) && (registeredVersion != currentVersion)) {
            return "";
        }

        return registrationId;

    }

    /**
     * getToken blocks, so call this off the main thread. If the fetch fails, the latest token
     * stays "", so the result is true whenever a cached id exists and false when there is none.
     */
    public static boolean hasGCMTokenChanged(Context context) {
        String previousTokenID = GCMUtils.getRegistrationId();
        String latestGCMTokenID = "";

        GCMPreferences preferences = PreferencesFactory.getGCMPreferences();
        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            String gcmSender = preferences.getGCMSender();
            latestGCMTokenID = instanceID.getToken(gcmSender,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return !previousTokenID.equals(latestGCMTokenID);
    }

    /**
     * A missing package becomes an unchecked RuntimeException rather than a fallback version.
     */
    private static int getAppVersionCode() {
        try {
            return ContextHelper.getApplicationContext().getPackageManager().getPackageInfo(ContextHelper.getApplicationContext().getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Any exception from registerDevice becomes a false result.
     */
    private static final class RetryRegistrationTask extends AsyncTask<Object, Object, Object> {

        public RetryRegistrationTask() {}

        @Override
        protected final Object doInBackground(Object... params) {
            try {
                return registerDevice();
            }
            catch (Exception ex) {
                return false;
            }
        }
    }

    /**
     * Runs registerDevice with no try block of its own.
     */
    private static final class PostRegistrationTask extends AsyncTask<Object, Object, Object> {

        private PostRegistrationTask() {}

        @Override
        protected final Object doInBackground(Object... params) {
            registerDevice();
            return null;
        }
    }

    static void retryRegistration() {
        Utils.executeSafely(new RetryRegistrationTask());
    }

    public static void postRegistration() {
        Utils.executeSafely(new PostRegistrationTask());
    }

    /**
     * The body uses the master app id for both the tag lookup and AppId. DeviceToken comes from
     * getRegistrationId, so it is "" when no valid token is cached. Lang maps the device language
     * to a code the server supports.
     */
    private static boolean registerDevice() {
        JSONObject objectToPost = new JSONObject();

        //get the tags to send
        int appId = PreferencesFactory.getGlobalPreferences().getMasterAppId();
        JSONArray jsonArray = PushTag.getAllRegisteredTagsAsJSONArray(appId);

        try {
            objectToPost.put("Tags", jsonArray);

            //put the other stuff in
            objectToPost.put("Enabled", PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled());
            objectToPost.put("DeviceToken", getRegistrationId());
            objectToPost.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            objectToPost.put("Service", "gcm");
            objectToPost.put("AppId", PreferencesFactory.getGlobalPreferences().getMasterAppId());
            objectToPost.put("Lang", LanguageUtils.getRequiredServerLanguage(LanguageUtils.getDeviceLanguage()).getLanguageCode());

        }
        catch (JSONException je) {
            return false;
        }


        String masterHost = PreferencesFactory.getGlobalPreferences().getServerHost();
        // The endpoint path is appended directly to the configured host string.
        String uri = masterHost + "/api/Fest.svc/registrationDevice";

        //make the post request
        HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
        HttpPost httpPost = new HttpPost(uri);
        // The JSON text is sent as UTF-8 under a text/plain content type.
        httpPost.addHeader("Content-Type", "text/plain");
        try {
            httpPost.setEntity(new StringEntity(objectToPost.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
            return false;
        }

        //execute the post and remember whether it has to be retried
        try {
            HttpResponse response = httpClient.execute(httpPost);

            int code = response.getStatusLine().getStatusCode();
            // A non-200 response or a network exception sets the retry flag, so the post is
            // retried later.
            if (code != 200) {
                PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(true);
                return false;
            }

            // Only a 200 clears the flag, which stops checkAndRegisterGCMIfNeeded from retrying on
            // later calls.
            PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(false);
            return true;
        } catch (Exception e) {
            PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(true);
            return false;
        }
    }
}
