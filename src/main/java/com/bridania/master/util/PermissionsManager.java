/*
 * Static helpers that ask ContextCompat whether four runtime permissions are granted, plus a
 * dialog that sends the user to this app's system settings page to enable location. The
 * request-code constants are for callers to pass when requesting permissions and to match in the
 * results.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.bridania.master.R;

public class PermissionsManager {

    /**
     * The four codes are distinct, so a result handler can tell which request a result belongs to.
     */
    public static final int REQUEST_CODE_MICROPHONE_PERMISSIONS = 0;
    public static final int REQUEST_CODE_LOCATION_PERMISSIONS = 123;
    public static final int REQUEST_CODE_CAMERA_PERMISSIONS = 124;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 134;

    public static boolean isLocationPermissionGranted(Context context) {
        // Checks fine location specifically, so coarse location alone reports false.
        int locationPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return locationPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        int resultCode = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return resultCode == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionsGranted(Context context) {
        int cameraPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        return cameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMicrophonePermissionsGranted(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the dialog without showing it; the caller must call show().
     */
    public static AlertDialog showLocationDialog(final Context context){

        AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(context, R.style.FestAlertDialogTheme);
        mAlertBuilder.setMessage(R.string.permissions_enable_location_permission)
                .setPositiveButton(R.string.settings_enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name makes the details-settings
                        // screen open for this app.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    // The button only dismisses the dialog, leaving the permission state
                    // unchanged.
                    public void onClick(DialogInterface dialog, int id) {
                        // If user cancelled the dialog do nothing
                    }
                });

        return mAlertBuilder.create();
    }
}
