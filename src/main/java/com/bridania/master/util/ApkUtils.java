/*
 * Reads this app's own package record through the application context held by ContextHelper, so
 * that context must be set first; getAppVersion builds on getPackageInfo and turns a failed lookup
 * into -1 instead of a version code.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtils {
    private static final String TAG = ApkUtils.class.getSimpleName();

    public static int getAppVersion(final Context pContext) {

        final PackageInfo pInfo = getPackageInfo();

        if (pInfo == null) {
            return -1;
        } else {
            return pInfo.versionCode;
        }

    }

    public static PackageInfo getPackageInfo() {

        PackageInfo pInfo = null;

        try {
            // Flags 0 asks for no extra package data, and a NameNotFoundException leaves pInfo
            // null.
            pInfo = ContextHelper.getApplicationContext().getPackageManager().getPackageInfo(ContextHelper.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return pInfo;

    }

}
