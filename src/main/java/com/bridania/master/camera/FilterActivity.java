/*
 * Hosts the filter step for a cropped image. FilterFragment fills content_frame first, and when it
 * reports a saved image, the activity either swaps in PhotoShareFragment or finishes, depending on
 * the show-share flag. Both fragments report back through the Callback interfaces this class
 * implements. mImageUri holds the saved image for sharing and is kept across recreation, where its
 * presence also restores the share title.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.ImageView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestStateDrawable;

/**
 * Activity for applying filters to photos
 *
 * This should be started via createIntentFromCroppedImage
 */
public class FilterActivity extends BaseActivity implements FilterFragment.Callback, PhotoShareFragment.Callback {

    /**
     * Request code for the share chooser started in shareImage.
     */
    protected static final int REQUEST_CODE_SHARE = 1;

    public static final String EXTRA_DATA = "Data";
    public static final String EXTRA_SOURCE = "Source";
    public static final String EXTRA_AUTO_SAVE = "AutoSave";
    public static final String EXTRA_SHOW_SHARE = "ShowShare";
    public static final String EXTRA_OPENED_FROM_OUTSIDE = "OpenedFromOutside";
    public static final String EXTRA_SCREEN_WIDTH = "ScreenWidth";
    public static final String EXTRA_REGULATOR_WIDTH = "RegulatorWidth";
    private static final String STATE_IMAGE_URI = "image_uri";

    /**
     * Read from EXTRA_SHOW_SHARE with true as the fallback. onImageSaved uses it to choose between
     * the share screen and finishing.
     */
    protected boolean mShowShare;
    protected boolean mOpenedFromOutside = false;

    /**
     * Null until FilterFragment reports a saved image through onImageSaved.
     */
    protected Uri mImageUri;

    public static Intent createIntentFromCroppedImage(Context context, Uri image, boolean autoSave, boolean showShare, boolean openedFromOutside) {
        // The target class comes from LaunchManager.getFilterActivityClass rather than being fixed
        // to this class. No width extras are set, so onCreate takes the short FilterFragment
        // factory.
        Intent filterIntent = new Intent(context, LaunchManager.getFilterActivityClass(context));

        filterIntent.putExtra(FilterActivity.EXTRA_DATA, image);
        filterIntent.putExtra(FilterActivity.EXTRA_SOURCE, "CroppedImage");
        filterIntent.putExtra(FilterActivity.EXTRA_AUTO_SAVE, autoSave);
        filterIntent.putExtra(FilterActivity.EXTRA_SHOW_SHARE, showShare);
        filterIntent.putExtra(FilterActivity.EXTRA_OPENED_FROM_OUTSIDE, openedFromOutside);
        return filterIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setTitle(R.string.camera_edit_photo);

        Bundle args = getIntent().getExtras();
        // Source and Data are read with getExtraOrThrow, while the remaining extras fall back to
        // defaults.
        String source = BundleChecker.getExtraOrThrow(EXTRA_SOURCE, String.class, args);
        Uri data = BundleChecker.getExtraOrThrow(EXTRA_DATA, Uri.class, args);
        boolean autosave = BundleChecker.getExtra(EXTRA_AUTO_SAVE, false, args);
        int screenWidth = BundleChecker.getExtra(EXTRA_SCREEN_WIDTH, -1, args);
        int regulatorWidth = BundleChecker.getExtra(EXTRA_REGULATOR_WIDTH, -1, args);

        mShowShare = BundleChecker.getExtra(EXTRA_SHOW_SHARE, true, args);
        mOpenedFromOutside = BundleChecker.getExtra(EXTRA_OPENED_FROM_OUTSIDE, false, args);

        FilterFragment filterFragment;

        // The long factory is used when either width is given, and the other width is then passed
        // as -1. For example, screenWidth 1080 with no regulator width passes 1080 and -1.
        if(screenWidth == -1 && regulatorWidth == -1) {
            filterFragment = FilterFragment.newInstance(source, data, autosave);

        } else {
            filterFragment = FilterFragment.newInstance(source, data, autosave, screenWidth, regulatorWidth);
        }

        // Only the first create shows the filter screen; a recreated activity keeps the restored
        // filter or share screen, and the saved image's Uri.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, filterFragment);
            fragmentTransaction.commit();
        } else if (savedInstanceState.getParcelable(STATE_IMAGE_URI) != null) {
            mImageUri = savedInstanceState.getParcelable(STATE_IMAGE_URI);
            setTitle(R.string.camera_share_photo);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null, which onCreate checks before restoring.
        outState.putParcelable(STATE_IMAGE_URI, mImageUri);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looks up the platform's up-arrow view by its system id name. When both the view and its
        // drawable exist, the drawable is wrapped in a FestStateDrawable tinted white with
        // SRC_ATOP.
        int colorWhite = getResources().getColor(R.color.white);

        ImageView homeIcon = (ImageView) findViewById(
                Resources.getSystem().getIdentifier("up", "id", "android")
        );

        if(homeIcon != null) {
            Drawable oldDrawable = homeIcon.getDrawable();

            if(oldDrawable != null) {
                Drawable[] da = new Drawable[1];

                da[0] = oldDrawable;

                Drawable whiteBackIcon = new FestStateDrawable(da,
                        colorWhite, colorWhite, PorterDuff.Mode.SRC_ATOP);

                homeIcon.setImageDrawable(whiteBackIcon);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        SpannableString title = new SpannableString(getString(titleId));
        title.setSpan(new CustomTypefaceSpan(this, CustomTypeface.ROBOTO_BOLD), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setTitle(titleId);
    }

    @Override
    public void onComplete() {
        // Called by PhotoShareFragment's cancel button to end the flow.
        finish();
    }

    @Override
    public void onImageSaved(Uri uri) {
        // Stored before the branch so shareImage and onSaveInstanceState see the saved Uri.
        mImageUri = uri;

        if(mShowShare) {
            setTitle(R.string.camera_share_photo);

            PhotoShareFragment shareFragment = PhotoShareFragment.newInstance(mImageUri);

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();

            // No back-stack entry is added, so Back leaves the activity instead of returning to
            // the filters.
            ft.replace(R.id.content_frame, shareFragment);

            ft.commit();
        } else {
            finish();
        }
    }

    @Override
    public void shareImage() {
        // Offers the saved image to apps accepting ACTION_SEND with image/jpeg, through a chooser
        // started under REQUEST_CODE_SHARE.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUri);
        startActivityForResult(
                Intent.createChooser(shareIntent, getString(R.string.camera_share_title)),
                REQUEST_CODE_SHARE);
    }
}
