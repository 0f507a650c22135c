/*
 * Login callback for the splash screen. On success it posts the push registration id if
 * preferences say it has not yet been posted to Citizen. On success and on error alike, it asks
 * the owning splash activity to move on, so a failed login does not hold the user on the splash.
 */
package com.bridania.master;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;

final class LoginOnFinishListener implements CitizenManager.OnCompleteListener {
    final SplashAppActivity owner;

    LoginOnFinishListener(SplashAppActivity splashAppActivity) {
        owner = splashAppActivity;
    }

    @Override
    public final void onComplete() {
        if (!PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()) {
            CitizenManager.postPushToken(GCMUtils.getRegistrationId());
        }
        // Called after the push-token check whether or not the post was needed; proceedIfReady
        // still applies its own readiness conditions.
        owner.proceedIfReady();
    }

    @Override
    public final void onError() {
        owner.proceedIfReady();
    }
}
