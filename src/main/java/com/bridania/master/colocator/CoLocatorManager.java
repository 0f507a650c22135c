/*
 * Sets up the CoLocator library and registers this device's push token with it. init starts
 * CoLocator with a socket URL built from the service URL. On Android O and later it also creates
 * the low-importance "colocator" notification channel that the service notification refers to.
 * setDeviceEndpoint asks the festival API for a device endpoint built from the token and device
 * id. It stores that endpoint as a CoLocator alias and records the outcome in the active app
 * preferences.
 */
package com.bridania.master.colocator;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.pelvevik.androidcolocator.CoLocator;

import org.json.JSONObject;

public class CoLocatorManager {

    public static void init(Application app, String serviceUrl) {
        // The socket address is the service URL followed by a fixed domain, port 443 and a socket
        // path. The plain service URL is passed as the last argument.
        CoLocator.init(app, serviceUrl + ".colocator.net:443/socket", serviceUrl);
        CoLocator.setDebugging(true);

        final String festName = PreferencesFactory.getGlobalPreferences().getFestivalName();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 onward, so on older versions the channel id
        // is passed without a channel being created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "colocator",
                    "CoLocator",
                    NotificationManager.IMPORTANCE_LOW
            );
            manager.createNotificationChannel(channel);
        }

        CoLocator.setServiceNotificationInfo(app, festName, R.drawable.status_bar_ic, "colocator");
    }

    /**
     * Returns the subscription so the caller can dispose of it, or null if building the JSON or
     * starting the request throws. The request runs on a new thread, and the response is handled
     * on the main thread.
     */
    public static Disposable setDeviceEndpoint(String registrationId, String deviceId) {
        Disposable disposable;
        try {
            JSONObject json = new JSONObject();
            json.put("deviceToken", registrationId);
            json.put("udid", deviceId);

            disposable = FestApiClient.getInstance()
                    .getService()
                    .getDeviceArn(json.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                if (response.isSuccessful()) {
                                    String deviceArn = response.body();

                                    CoLocator.instance().setAlias("snsEndpoint", deviceArn);
                                    PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(true);
                                } else {
                                    PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false);
                                }
                            },
                            PostTokenErrorConsumer.instance
                    );
        } catch (Exception e) {
            e.printStackTrace();
            disposable = null;
        }
        return disposable;
    }

    /**
     * Package-private so that PostTokenErrorConsumer can call it.
     */
    final static void clearPostedTokenFlag() throws Exception {
        PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false);
    }

}
