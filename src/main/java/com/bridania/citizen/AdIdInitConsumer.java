/*
 * Receives an advertising ID string and finishes setup. It points the API client at the users path
 * for userId, stores the device token and saves the ad ID. If the ad ID is null, it saves the
 * device token instead. It then records userId as the app ID and calls the listener. The token is
 * written before the null check so that the fallback read returns the token just passed in.
 */
package com.bridania.citizen;

import com.bridania.citizen.api.client.CitizenApiClient;

import io.reactivex.functions.Consumer;

final class AdIdInitConsumer implements Consumer {
    private final Citizen citizen;
    private final String userId;
    private final String deviceToken;
    private final Citizen.OnCompleteListener listener;

    @Override
    public final void accept(Object value) {
        String adId = (String) value;
        CitizenApiClient.initialize(citizen, "https://api.example/users/" + userId);
        citizen.preferences.prefs.edit().putString("citizen_device_token", deviceToken).apply();
        // A null ad ID is replaced by the stored device token, so the saved ad ID holds a value
        // whenever deviceToken was non-null.
        if (adId == null) {
            adId = citizen.preferences.getDeviceToken();
        }

        citizen.preferences.prefs.edit().putString("citizen_ad_id", adId).apply();
        citizen.preferences.setAppId(userId);
        listener.onComplete();
    }

    AdIdInitConsumer(Citizen citizen, String userId, String deviceToken, Citizen.OnCompleteListener listener) {
        this.citizen = citizen;
        this.userId = userId;
        this.deviceToken = deviceToken;
        this.listener = listener;
    }
}
