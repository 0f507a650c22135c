/*
 * Fetches the GCM token on the IntentService worker thread. Only when it differs from the stored
 * id does the service save it, re-post the device registration and send the token to
 * CitizenManager. It also clears the co-locator posted flag so that post happens again. Any
 * exception is printed and swallowed, leaving the stored id unchanged.
 */
package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {
    public static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        // The name passed up names the IntentService worker thread.
        super(TAG);
    }

    /**
     * Called on a worker thread, so reserved for things that block this thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            GCMPreferences gcmPreferences = PreferencesFactory.getGCMPreferences();

            InstanceID instanceID = InstanceID.getInstance(this);
            String gcmSender = gcmPreferences.getGCMSender();
            String token = instanceID.getToken(gcmSender,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            String registrationId = gcmPreferences.getGCMRegistrationId();
            // The token is saved before retryRegistration starts its task, so registerDevice reads
            // the new value through getRegistrationId.
            if (!token.equals(registrationId)) {
                gcmPreferences.putGCMRegistrationId(token);
                GCMUtils.retryRegistration();

                //Post registration token to Citizen
                CitizenManager.postPushToken(token);

                //Reset flag so the token gets posted to co-locator again
                PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
