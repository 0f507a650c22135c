package com.bridania.master.util;

import android.content.Context;
import android.widget.ImageView;

import com.bridania.master.view.transformation.BlurTransformation;
import com.bridania.master.view.transformation.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images from URLs into image views through Picasso. A null or empty URL loads nothing, and
 * the view shows the placeholder when one is given.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    private static RequestCreator request(Context context, String url) {
        // Picasso rejects an empty path, and treats null as "no image".
        return Picasso.with(context).load(url == null || url.trim().isEmpty() ? null : url);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        request(context, url).into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        request(context, url).placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }

    /**
     * Scales the image to fill the view and rounds its corners; radius divides the image height
     * (see RoundedTransformation).
     */
    public static void loadRoundedFitImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId, int radius) {
        request(context, url).placeholder(placeholderResId).error(placeholderResId)
                .fit().centerCrop()
                .transform(new RoundedTransformation(radius, 0))
                .into(imageView);
    }

    public static void loadBlurredImage(Context context, String url, ImageView imageView) {
        request(context, url).transform(new BlurTransformation(context)).into(imageView);
    }
}
