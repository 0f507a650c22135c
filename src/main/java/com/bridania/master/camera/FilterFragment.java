package com.bridania.master.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filters.Filter;
import com.bridania.master.util.BundleChecker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Shows the cropped photo with the list of filters; a picked filter's overlay images are drawn
 * over the photo in layer order, and the save button writes the result to a new media file.
 */
public class FilterFragment extends BaseFragment {

    public static final String ARG_SOURCE = "source";
    public static final String ARG_DATA = "data";
    public static final String ARG_AUTO_SAVE = "auto_save";
    public static final String ARG_SCREEN_WIDTH = "screen_width";
    public static final String ARG_REGULATOR_WIDTH = "regulator_width";

    /** True while a filter is being applied or the image saved; clicks are ignored meanwhile. */
    boolean isBusy;
    Callback callback;

    private boolean autoSave;
    private int screenWidth;
    private Bitmap source;
    private Bitmap filtered;
    private ImageView imageView;

    public static FilterFragment newInstance(String source, Uri data, boolean autoSave) {
        return newInstance(source, data, autoSave, -1, -1);
    }

    public static FilterFragment newInstance(String source, Uri data, boolean autoSave, int screenWidth, int regulatorWidth) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source);
        args.putParcelable(ARG_DATA, data);
        args.putBoolean(ARG_AUTO_SAVE, autoSave);
        args.putInt(ARG_SCREEN_WIDTH, screenWidth);
        args.putInt(ARG_REGULATOR_WIDTH, regulatorWidth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback; saving and cancelling report to it.
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        Uri data = BundleChecker.getExtraOrThrow(ARG_DATA, Uri.class, args);
        autoSave = BundleChecker.getExtra(ARG_AUTO_SAVE, false, args);
        screenWidth = BundleChecker.getExtra(ARG_SCREEN_WIDTH, -1, args);

        imageView = (ImageView) view.findViewById(R.id.image);
        source = decode(getActivity(), data);
        filtered = source;
        imageView.setImageBitmap(filtered);
        if (screenWidth > 0) {
            // square, as wide as the given screen width
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            params.height = screenWidth;
            imageView.setLayoutParams(params);
        }

        RecyclerView list = (RecyclerView) view.findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        new FilterListHandler(this).onFiltersLoaded(list, Filter.getAllFilters(getActivity()));

        registerForClickListener(new int[]{R.id.filter_save, R.id.filter_cancel});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter_save) {
            if (!isBusy) {
                save();
            }
        } else if (id == R.id.filter_cancel) {
            callback.onComplete();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Applies the filter off the main thread: the no-filter entry restores the photo, any other
     * draws each overlay image, scaled to the photo, over it in layer order.
     */
    static void selectFilter(final FilterFragment fragment, final Filter filter) {
        if (fragment.source == null) {
            return;
        }
        fragment.isBusy = true;
        final Context context = fragment.getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = fragment.source;
                if (!filter.isNullFilter()) {
                    result = fragment.source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(result);
                    Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
                    for (String url : filter.getOverlayImageUrls()) {
                        try {
                            Bitmap overlay = Picasso.with(context).load(url).get();
                            canvas.drawBitmap(overlay, null, bounds, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                final Bitmap done = result;
                Activity activity = fragment.getActivity();
                if (activity == null) {
                    fragment.isBusy = false;
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.filtered = done;
                        fragment.imageView.setImageBitmap(done);
                        fragment.isBusy = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the shown image as a JPEG to a new media file and hands its Uri to the callback;
     * with auto save the file is also announced to the gallery.
     */
    private void save() {
        File file = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_IMAGE);
        if (file == null || filtered == null) {
            return;
        }
        isBusy = true;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                filtered.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBusy = false;
            return;
        }
        if (autoSave) {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        isBusy = false;
        callback.onImageSaved(CameraUtils.getOutputMediaFileUri(getActivity(), file));
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Binds the loaded filters to the list; a click picks a filter through
     * FilterFragmentItemClickListener.
     */
    static final class FilterListHandler {
        final FilterFragment fragment;

        FilterListHandler(FilterFragment fragment) {
            this.fragment = fragment;
        }

        void onFiltersLoaded(RecyclerView list, List<Filter> filters) {
            FilterAdapter adapter = new FilterAdapter(fragment.getActivity(), filters);
            adapter.setOnItemClickListener(new FilterFragmentItemClickListener(this, filters));
            list.setAdapter(adapter);
        }
    }

    /**
     * Callback interface for activities using FilterFragment
     */
    public static interface Callback {
        public void onImageSaved(Uri uri);
        public void onComplete();
    }
}
