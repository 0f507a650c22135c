/*
 * Displays one drawable, chosen by name, in a zoomable TouchImageView, styled from the fragment's
 * arguments bundle. The layout is inflated in onCreateView, and all setup happens in
 * onViewCreated: background colour, scale type, zoom, then the image itself. Each setting falls
 * back to a default when its argument is absent.
 */
package com.bridania.master.general;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.TouchImageView;

public class StaticImageFragment extends BaseFragment{
    public static final String TAG = "StaticImageFragment";
    /**
     * Argument keys; the caller must put them in the bundle given to setArguments, because
     * onViewCreated reads getArguments() without a null check.
     */
    public static final String STATIC_IMAGE_RESOURCE_NAME = "STATIC_IMAGE_RESOURCE_NAME";
    public static final String STATIC_IMAGE_SCALE_TYPE = "STATIC_IMAGE_SCALE_TYPE";
    public static final String STATIC_IMAGE_ZOOM_ENABLED = "STATIC_IMAGE_ZOOM_ENABLED";
    public static final String STATIC_IMAGE_BACKGROUND_COLOR = "STATIC_IMAGE_BACKGROUND_COLOR";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.static_image_layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults used when a key is missing: no image name, fitCenter scaling, zoom off and a
        // white background.
        String imageResourceName = getArguments().getString(STATIC_IMAGE_RESOURCE_NAME, "");
        String imageScaleType = getArguments().getString(STATIC_IMAGE_SCALE_TYPE, "fitCenter");
        boolean zoomEnabled = getArguments().getBoolean(STATIC_IMAGE_ZOOM_ENABLED, false);
        String hexBackgroundColor = getArguments().getString(STATIC_IMAGE_BACKGROUND_COLOR, "#FFFFFF");

        LinearLayout backgroundLayout = (LinearLayout) view.findViewById(R.id.background);
        try {
            // Lets callers pass the colour with or without the hash, e.g. "ff8800" becomes
            // "#ff8800" before parsing.
            if (!hexBackgroundColor.startsWith("#")) {
                hexBackgroundColor = "#" + hexBackgroundColor;
            }
            backgroundLayout.setBackgroundColor(Color.parseColor(hexBackgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image);
        // Matching ignores case, so "fitxy" and "FitXY" both select FIT_XY; any other value leaves
        // the scale type set by the layout.
        if (imageScaleType.equalsIgnoreCase("fitXY")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (imageScaleType.equalsIgnoreCase("centerCrop")) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (imageScaleType.equalsIgnoreCase("fitCenter")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setZoomEnabled(zoomEnabled);

        // Resolves the name against the drawable resources of this app's package; getIdentifier
        // returns 0 when no drawable has that name, and the image view is then left without an
        // image.
        int resourceId = getResources().getIdentifier(imageResourceName, "drawable", getActivity().getPackageName());
        if (resourceId != 0) {
            imageView.setImageResource(resourceId);
        }

        imageView.setScrollPosition(imageView.getTop(), 0f);
    }

}
