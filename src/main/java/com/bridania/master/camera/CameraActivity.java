/*
 * Takes a photo from the camera, the gallery or an incoming image intent, puts it into a local
 * JPEG file, turns it upright and sends it to the crop screen. The crop result is then returned to
 * the caller when the activity was started with EXTRA_START_CAMERA_FOR_RESULT; otherwise it is
 * handed to the filter screen and this activity finishes. imageFile and openedFromOutside carry
 * state from launching another activity to its result, and onSaveInstanceState keeps both across
 * recreation. Camera and storage permissions are requested on create.
 */
package com.bridania.master.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.PermissionsManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main Image Capture Activity
 */
public class CameraActivity extends BaseActivity {


    private static final String TAG = CameraActivity.class.getSimpleName();
    /**
     * When true in the launching intent, the crop result goes back to the caller through setResult
     * instead of opening the filter screen.
     */
    public static final String EXTRA_START_CAMERA_FOR_RESULT = "start_for_result";


    /**
     * Target size for downsampled decoding, set from the display metrics in onCreate. It is
     * static, so all instances share it, and decodeSampledBitmap reads whatever onCreate last
     * stored.
     */
    private static int reqWidth;
    private static int reqHeight;
    /**
     * The JPEG the pipeline works on: the camera's output target, or a copy of a picked or
     * incoming image, which may be rewritten in place before cropping.
     */
    private File imageFile;

    private boolean startForResult;

    /**
     * True when started by an external image intent. It is forwarded to the filter screen and
     * decides whether a cancelled request closes this activity.
     */
    private boolean openedFromOutside = false;

    /**
     * Sets no extras, so startForResult stays false and a finished crop leads to the filter
     * screen.
     */
    public static Intent createCameraIntent(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        setTitle(R.string.camera_title);

        Intent intent = getIntent();
        startForResult = BundleChecker.getExtra(EXTRA_START_CAMERA_FOR_RESULT, false, intent.getExtras());

        reqWidth = getResources().getDisplayMetrics().widthPixels;
        reqHeight = getResources().getDisplayMetrics().widthPixels;

        // Only on a first create with an image MIME type, such as image/png: the incoming Uri is
        // copied to a local file and the crop screen opens at once. A recreated activity does not
        // restart the crop.
        if (savedInstanceState == null && intent.getType() != null && intent.getType().indexOf("image/") != -1) {
            File file = saveUriToFile(intent.getData());
            openedFromOutside = true;
            startCrop(file);
        }
        else if (savedInstanceState != null) {
            // Restores the full path written by onSaveInstanceState, so a capture result that
            // arrives after recreation still finds its file.
            if (savedInstanceState.getString("image_name") != null) {
                imageFile = new File(savedInstanceState.getString("image_name"));
            }
            openedFromOutside = savedInstanceState.getBoolean("opened_from_outside", false);
        }

        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!CameraUtils.addPermission(permissionsList, Manifest.permission.CAMERA, this))
            permissionsNeeded.add("Camera");
        if (!CameraUtils.addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE, this))
            permissionsNeeded.add("Write Storage");
        // Both lists are filled by CameraUtils.addPermission, and the request is sent only when
        // both are non-empty. The answer arrives in onRequestPermissionsResult.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PermissionsManager.REQUEST_CODE_CAMERA_PERMISSIONS);
            }
        }
    }

    public void onClickPhotos(View view) {
        CameraUtils.selectLibrary(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 3: image picked from the library, 100: image taken with the camera
            if (requestCode == 3 || requestCode == 100) {
                // Orientation reported by MediaStore for a picked image. A camera capture starts
                // from 0.
                int sourceRotate = 0;
                if (requestCode == 3) {
                    if (data != null && data.getData() != null) {
                        // The picked image is copied into a new local file so it can be rewritten
                        // and cropped. From here on, imageFile points at the copy.
                        imageFile = saveUriToFile(data.getData());
                        sourceRotate = getSourceOrientation(data.getData());
                    }
                }

                // An EXIF tag of 90, 180 or 270 overrides the MediaStore value, and any other tag
                // keeps it. For example, a capture tagged ROTATE_90 gives 90, while a picked image
                // with MediaStore 180 and a normal EXIF tag keeps 180.
                int rotate = sourceRotate;
                try {
                    ExifInterface exif = new ExifInterface(imageFile.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                    // Rotates the downsampled pixels and overwrites imageFile as a full-quality
                    // JPEG, so the crop screen gets an upright image. A decode failure throws into
                    // the outer catch, which logs it and leaves the file unrotated.
                    if (rotate != 0) {
                        Bitmap bitmap = decodeSampledBitmap(Uri.fromFile(imageFile));
                        if (bitmap == null)
                            throw new IOException("Could not decode " + imageFile);
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        Matrix mtx = new Matrix();
                        // createBitmap moves the transformed bounds back to the origin, so
                        // rotating about (0,0) works. For example, a 1080x810 bitmap rotated by 90
                        // comes out 810x1080.
                        mtx.preRotate(rotate);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(imageFile.getPath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reached whether or not the rotation succeeded.
                startCrop(imageFile);
            }
            // 203: result of the crop screen
            else if (requestCode == 203) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri image = result.getUri();

                // With startForResult set, the caller gets the cropped Uri as the intent data and
                // the uncropped source file in EXTRA_STREAM, and the filter screen is skipped.
                if (startForResult) {
                    Intent resultData = new Intent();
                    resultData.putExtra(Intent.EXTRA_STREAM, imageFile);
                    resultData.setData(image);
                    setResult(RESULT_OK, resultData);
                    finish();
                    return;
                }

                // The cropped image goes to the filter screen with sharing enabled, the outside
                // flag, and the auto-save flag taken from this activity's own intent. This
                // activity then finishes, so Back does not return to it. A null Uri leaves the
                // activity open.
                if (image != null) {
                    Intent filterIntent = FilterActivity.createIntentFromCroppedImage(
                            this,
                            image,
                            getIntent().getBooleanExtra(FilterActivity.EXTRA_AUTO_SAVE, false),
                            true,
                            openedFromOutside);
                    startActivity(filterIntent);
                    finish();
                }
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 2) {
                File file = new File(imageFile.getPath());
                file.delete();
                if (openedFromOutside)
                    finish();
            }
        }
    }

    /**
     * Opens the library's crop screen on the file with guidelines, a fixed aspect ratio and
     * flipping disabled. Its result comes back to onActivityResult in the crop branch.
     */
    private void startCrop(File file) {
        CropImage.activity(Uri.fromFile(file))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setAllowFlipping(false)
                .setBorderCornerOffset(0)
                .setBorderCornerThickness(7.0f)
                .setBorderLineThickness(1.0f)
                .setGuidelinesThickness(1.0f)
                .setCropMenuCropButtonIcon(R.drawable.ic_action_check_box)
                .setActivityMenuIconColor(getResources().getColor(R.color.nav_bar_text_color))
                .start(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (imageFile != null) {
            // Stores the full path, which onCreate turns back into a File.
            outState.putString("image_name", imageFile.toString());
        }
        // Read back in onCreate so the flag survives recreation.
        outState.putBoolean("opened_from_outside", this.openedFromOutside);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionsManager.REQUEST_CODE_CAMERA_PERMISSIONS: {
                // Checks both permissions directly instead of reading grantResults. A denial of
                // either one closes the screen, and so does an empty result from an interrupted
                // request.
                if (grantResults.length > 0
                        && PermissionsManager.isWriteExternalStoragePermissionGranted(this)
                        && PermissionsManager.isCameraPermissionsGranted(this)) {
                    // all permissions granted, nothing more to do
                } else {
                    // a permission was denied, close the screen
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Decodes the Uri downsampled and writes it as a full-quality JPEG into a new media file from
     * CameraUtils. A write failure is only logged and the File is still returned. Null comes back
     * only when an exception reaches the outer catch.
     */
    private File saveUriToFile(Uri uri) {
        Bitmap bitmap = null;

        try {
            bitmap = decodeSampledBitmap(uri);

            File file = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_IMAGE);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the orientation column of a MediaStore image. Returns 0 when the query throws, returns
     * no cursor or finds no row, and the cursor is closed in every case.
     */
    private int getSourceOrientation(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Makes two passes, each opening a fresh stream because the first one is consumed. The first
     * pass uses inJustDecodeBounds and only fills outWidth and outHeight. The second decodes at
     * the computed sample size in RGB_565, two bytes per pixel. Returns null on any exception.
     */
    private Bitmap decodeSampledBitmap(Uri uri) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Doubles while both halved sides, divided by the current factor, still exceed the
            // target, so each decoded side stays at least about the requested size. For example,
            // 4000x3000 against 1080x1080 gives halves of 2000x1500; factor 1 passes, then
            // 2000/2=1000 fails, so 2 is returned and the decode is 2000x1500. An 800x600 image
            // skips the loop and gets 1.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    public void onClickCamera(View v) {
        // The output file is created and stored before the camera is launched, because the result
        // for request code 100 is read back from imageFile and not from the returned intent.
        imageFile = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_IMAGE);
        Uri fileUri = CameraUtils.getOutputMediaFileUri(getApplicationContext(), imageFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, 100);
    }
}
