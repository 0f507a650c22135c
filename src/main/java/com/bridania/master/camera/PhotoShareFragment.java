/*
 * Shows the saved image from the fragment arguments in a square view as wide as the display, with
 * share and cancel buttons. Share calls the host activity's shareImage and cancel calls its
 * onComplete. onAttach takes the Callback from the host activity.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleChecker;

public class PhotoShareFragment extends BaseFragment{
    private static final String TAG = PhotoShareFragment.class.getSimpleName();

    public static final String ARG_IAMGE_URI = "image_uri";

    private Uri imageUri;

    private ImageView imageView;

    /**
     * The Uri is stored in the arguments, so it comes back with the fragment after recreation.
     */
    public static PhotoShareFragment newInstance(Uri imageUri) {
        PhotoShareFragment fragment = new PhotoShareFragment();

        Bundle args = new Bundle();

        args.putParcelable(ARG_IAMGE_URI, imageUri);

        fragment.setArguments(args);

        return fragment;
    }

    private Callback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver vto = view.getViewTreeObserver();

        // The view is sized after a layout pass, and by then imageView has been assigned further
        // down in this method.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(16)
            @Override
            public final void onGlobalLayout() {

                // Removed first so the sizing runs once rather than on every layout.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point size = new Point();

                display.getSize(size);

                int w = size.x;

                // make the image square, as wide as the screen
                ViewGroup.LayoutParams params = imageView.getLayoutParams();

                // For example, a display 1080 pixels wide gives a 1080x1080 image view.
                params.width = w;

                params.height = params.width;

                imageView.setLayoutParams(params);
            }
        });

        imageUri = BundleChecker.getExtraOrThrow(PhotoShareFragment.ARG_IAMGE_URI, Uri.class, getArguments());

        imageView = (ImageView) view.findViewById(R.id.image);

        imageView.setImageURI(imageUri);

        // Passes the share and cancel ids to the base class's click registration, and onClick
        // below dispatches on them.
        registerForClickListener(new int[]{Integer.valueOf(R.id.filter_share), Integer.valueOf(R.id.filter_cancel)});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.filter_share) {
            callback.shareImage();
        } else if (id == R.id.filter_cancel) {
            callback.onComplete();
        } else {
            // Any other id falls through to the base class's handling.
            super.onClick(v);
        }
    }

    /**
     * Callback interface for activities using PhotoShareFragment
     */
    public static interface Callback{
        public void shareImage();
        public void onComplete();
    }


}
