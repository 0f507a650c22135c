/*
 * Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which no package registry
 * serves. Only the members the app calls: a crop screen that shows the image with a crop window the
 * user moves, crops the Bitmap to it and returns the saved image's Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The crop screen: the crop menu button saves the cropped image and returns its Uri. */
public class CropImageActivity extends AppCompatActivity {

    private static final String TAG = "CropImageActivity";
    static final int MENU_CROP = 1;

    private CropImageView cropImageView;
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        options = getIntent().getBundleExtra(CropImage.EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + source, e);
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView = new CropImageView(this);
        cropImageView.setOptions(options);
        cropImageView.setImageBitmap(bitmap);
        setContentView(cropImageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem crop = menu.add(Menu.NONE, MENU_CROP, Menu.NONE, "Crop");
        int icon = options.getInt(CropImage.OPTION_CROP_ICON);
        if (icon != 0) {
            Drawable drawable = ContextCompat.getDrawable(this, icon).mutate();
            if (options.containsKey(CropImage.OPTION_MENU_ICON_COLOR)) {
                drawable.setColorFilter(options.getInt(CropImage.OPTION_MENU_ICON_COLOR), PorterDuff.Mode.SRC_ATOP);
            }
            crop.setIcon(drawable);
        }
        crop.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            cropAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cropAndFinish() {
        File output = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + output, e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(output)));
        finish();
    }
}
