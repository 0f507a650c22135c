/*
 * Collects app and device identity into a plain object with public fields and formats it as a
 * User-Agent header. getDeviceInfo reads the app id from the active preferences, the package name
 * and version from the PackageManager through ContextHelper's application context, and the model
 * and OS release from Build. getUserAgentValueString builds a fresh snapshot on each call.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridania.master.preferences.PreferencesFactory;

public class DeviceInfo {

    public long appId;
    public String packageName;
    public int appVersionCode;
    public String appVersion;
    public String androidDevice;
    public String androidVersion;

    public static DeviceInfo getDeviceInfo() {

        Context context = ContextHelper.getApplicationContext();
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        deviceInfo.packageName = ContextHelper.getApplicationContext().getPackageName();
        try {
            // The package info is fetched twice, once for the name and once for the code; if the
            // lookup fails, the name becomes empty and the code 0.
            deviceInfo.appVersion = context.getPackageManager().getPackageInfo(deviceInfo.packageName, 0).versionName;
            deviceInfo.appVersionCode = context.getPackageManager().getPackageInfo(deviceInfo.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            deviceInfo.appVersion = "";
            deviceInfo.appVersionCode = 0;
        }
        deviceInfo.androidDevice = Build.MODEL;
        deviceInfo.androidVersion = Build.VERSION.RELEASE;

        return deviceInfo;
    }

    public static String getUserAgentValueString() {

        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();
        // For package com.example.app, version 2.1, model X1 and release 10, this gives
        // android/com.example.app/2.1 (X1; 10).
        return "android/"+deviceInfo.packageName+"/"+deviceInfo.appVersion+" ("+deviceInfo.androidDevice+"; "+deviceInfo.androidVersion+")";
    }

    public static String getUserAgentKeyString() {

        // The header name that goes with getUserAgentValueString.
        return "User-Agent";
    }

}
