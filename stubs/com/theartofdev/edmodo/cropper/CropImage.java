/*
 * Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which no package registry
 * serves. Only the members the app calls: a crop screen that shows the image with a crop window the
 * user moves, crops the Bitmap to it and returns the saved image's Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Starts the crop screen and reads its result. */
public final class CropImage {

    /** The request code the crop screen is started with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    static final String OPTION_GUIDELINES = "guidelines";
    static final String OPTION_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String OPTION_ALLOW_FLIPPING = "allowFlipping";
    static final String OPTION_BORDER_CORNER_OFFSET = "borderCornerOffset";
    static final String OPTION_BORDER_CORNER_THICKNESS = "borderCornerThickness";
    static final String OPTION_BORDER_LINE_THICKNESS = "borderLineThickness";
    static final String OPTION_GUIDELINES_THICKNESS = "guidelinesThickness";
    static final String OPTION_CROP_ICON = "cropMenuCropButtonIcon";
    static final String OPTION_MENU_ICON_COLOR = "activityMenuIconColor";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop screen's result, or null when data holds none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RESULT)) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(OPTION_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            options.putBoolean(OPTION_ALLOW_FLIPPING, allowFlipping);
            return this;
        }

        public ActivityBuilder setBorderCornerOffset(float borderCornerOffset) {
            options.putFloat(OPTION_BORDER_CORNER_OFFSET, borderCornerOffset);
            return this;
        }

        public ActivityBuilder setBorderCornerThickness(float borderCornerThickness) {
            options.putFloat(OPTION_BORDER_CORNER_THICKNESS, borderCornerThickness);
            return this;
        }

        public ActivityBuilder setBorderLineThickness(float borderLineThickness) {
            options.putFloat(OPTION_BORDER_LINE_THICKNESS, borderLineThickness);
            return this;
        }

        public ActivityBuilder setGuidelinesThickness(float guidelinesThickness) {
            options.putFloat(OPTION_GUIDELINES_THICKNESS, guidelinesThickness);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            options.putInt(OPTION_CROP_ICON, drawableRes);
            return this;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            options.putInt(OPTION_MENU_ICON_COLOR, color);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_OPTIONS, options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image, saved as a JPEG file. */
        public Uri getUri() {
            return uri;
        }
    }
}
