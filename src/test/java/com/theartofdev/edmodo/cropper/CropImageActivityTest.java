package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /** The crop screen as CameraActivity.startCrop opens it returns a square cut from the image's middle. */
    @Test
    public void cropScreenReturnsCenteredSquare() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 300x100: red, green and blue thirds
        Bitmap source = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, x < 100 ? Color.RED : x < 200 ? Color.GREEN : Color.BLUE);
            }
        }
        File file = new File(caller.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CropImage.activity(Uri.fromFile(file))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setAllowFlipping(false)
                .setBorderCornerOffset(0)
                .setBorderCornerThickness(7.0f)
                .setBorderLineThickness(1.0f)
                .setGuidelinesThickness(1.0f)
                .setActivityMenuIconColor(Color.WHITE)
                .start(caller);

        ShadowActivity.IntentForResult started = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(203, started.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        assertTrue(crop.onOptionsItemSelected(new RoboMenuItem(CropImageActivity.MENU_CROP)));

        ShadowActivity shadow = Shadows.shadowOf(crop);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        Bitmap cropped;
        try (InputStream in = new FileInputStream(CropImage.getActivityResult(data).getUri().getPath())) {
            cropped = BitmapFactory.decodeStream(in);
        }
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        int middle = cropped.getPixel(50, 50);
        assertTrue(Color.green(middle) > 200 && Color.red(middle) < 50 && Color.blue(middle) < 50);
    }
}
