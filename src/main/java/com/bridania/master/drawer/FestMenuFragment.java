/*
 * A drawer menu fragment that inflates its layout and loads the festival logo from the image URL
 * in the active app preferences, using the bundled logo as the placeholder.
 */
package com.bridania.master.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;

public class FestMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fest_menu_layout, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ImageView logo = (ImageView) view.findViewById(R.id.festival_logo);
		String imageUrl = PreferencesFactory.getActiveAppPreferences().getHomescreenLogoImageUrl();

		ImageLoader.loadImageWithPlaceholder(getContext(), imageUrl, logo, R.drawable.festival_logo);
	}

}
