package com.bridania.master.map.basic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.MapConfiguration;

/**
 * A "PNG" map: the map image of the configuration given as "map_configuration" (its
 * ground_overlay.png), shown scrollable, with a note when the image has not been downloaded.
 */
public class BasicMapFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.basic_map_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MapConfiguration mapConfiguration = getArguments().getParcelable("map_configuration");
        ImageView image = (ImageView) view.findViewById(R.id.basic_map_image);
        TextView missing = (TextView) view.findViewById(R.id.basic_map_missing);

        Bitmap bitmap = BitmapFactory.decodeFile(mapConfiguration.getGroundOverlayPath(getContext()));
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            missing.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
