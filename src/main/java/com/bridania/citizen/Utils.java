/*
 * Builds the user agent header from device and app details. It also looks up the advertising ID
 * off the main thread.
 */
package com.bridania.citizen;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class Utils {
    public static String createUserAgent() {
        // Spaces in the manufacturer and model become underscores, so "Acme Phone X" becomes
        // "Acme_Phone_X". AppContextHolder.appContext must be set before this call, or
        // getPackageName throws NullPointerException.
        return "Device/" + Build.MANUFACTURER.replace(" ", "_") + "_" + Build.MODEL.replace(" ", "_")
                + " Android/" + Build.VERSION.RELEASE + " Citizen/1.0.3 Bundle/" + AppContextHolder.appContext.getPackageName();
    }

    /**
     * Asynchronously attempts to retrieve the user's Advertising ID
     **/
    static Single<String> fetchAdvertisingId(Context context) {
        // The lookup runs on the io scheduler and its result is delivered on the Android main
        // thread.
        return Single.fromCallable(() -> {
            String anId = null;
            // anId stays null when Play Services is unavailable. It also stays null when the
            // lookup throws, because the exception is only printed.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    anId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return anId;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
