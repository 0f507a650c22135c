package com.bridania.master.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import localserver.AssetHostServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture shared to the camera screen goes through the crop screen to the filter
 * screen, where the chosen filter's overlay from the asset host is drawn over it, and is saved
 * and offered for sharing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFilterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("camera");
        AssetHostServer.setFolder(StartedApp.resource("/packages/camera/assets"));
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Pictures folder lies in the external storage that the app's
        // FileProvider paths name (Robolectric keeps the two apart by default).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void sharedPictureIsCroppedFilteredSavedAndOfferedForSharing() throws Exception {
        // 200x100: left half red, right half blue
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        File file = new File(app.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent shared = new Intent(Intent.ACTION_SEND).setDataAndType(Uri.fromFile(file), "image/png");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shared).setup().get();

        ShadowActivity.IntentForResult cropRequest = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        shadowOf(crop).clickMenuItem(1);
        shadowOf(camera).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        final FilterActivity filters = StartedApp.next(camera);
        final FilterFragment fragment = (FilterFragment) filters.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Bitmap cropped = shown(filters);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());

        RecyclerView list = (RecyclerView) filters.findViewById(R.id.filter_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        StartedApp.await("filter applied", () -> !fragment.isBusy);
        for (int button : new int[] {R.id.filter_save, R.id.filter_cancel}) {
            assertTrue("Ok and Cancel show under the picture", filters.findViewById(button).getHeight() > 0);
        }

        filters.findViewById(R.id.filter_save).performClick();
        StartedApp.await("share screen shown", () -> filters.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof PhotoShareFragment);
        Uri saved = ((PhotoShareFragment) filters.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .getArguments().getParcelable(PhotoShareFragment.ARG_IAMGE_URI);
        Bitmap result;
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            result = BitmapFactory.decodeStream(in);
        }
        assertEquals(100, result.getWidth());
        assertColor(Color.GREEN, result.getPixel(25, 25));
        assertColor(Color.RED, result.getPixel(25, 75));
        assertColor(Color.BLUE, result.getPixel(75, 75));

        filters.findViewById(R.id.filter_share).performClick();
        Intent chooser = shadowOf(filters).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSharedPictureGoesToTheCropScreenOnceWhenTheScreenIsTurned() throws Exception {
        File file = new File(app.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent shared = new Intent(Intent.ACTION_SEND).setDataAndType(Uri.fromFile(file), "image/png");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, shared).setup();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    private static Bitmap shown(Activity activity) {
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertFalse(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), distance > 60);
    }
}
