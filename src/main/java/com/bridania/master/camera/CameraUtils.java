package com.bridania.master.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of CameraActivity: permission checks, the gallery picker and the files photos are
 * written to.
 */
public class CameraUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /** Request code of the gallery picker; CameraActivity.onActivityResult reads it. */
    public static final int REQUEST_CODE_LIBRARY = 3;

    private static final String MEDIA_DIRECTORY = "Camera";

    /**
     * Adds the permission to the list when it is not granted yet. Returns false when it is missing
     * and no rationale is to be shown, so the caller asks for it.
     */
    public static boolean addPermission(List<String> permissionsList, String permission, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return true;
    }

    /** Opens the gallery; the picked image comes back to onActivityResult with request code 3. */
    public static void selectLibrary(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_LIBRARY);
    }

    /**
     * Returns a new time-stamped JPEG file in the pictures directory, or null for another type or
     * when the directory cannot be made.
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MEDIA_DIRECTORY);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    /** A content Uri for the file that the camera app may write to, served by the app's FileProvider. */
    public static Uri getOutputMediaFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
