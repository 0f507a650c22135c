/*
 * A map screen that shows pins grouped by category, using the shared pro map layout and a
 * ProCategoryMapPinManager bound to the current configuration, map and model id. It never shows
 * the overlay, and its legend, slide caddy and overlay-close hooks do nothing. If the screen was
 * opened for a Stage or POI with an id, it asks the pin manager to open that marker's info window.
 * Each category row in the legend is drawn in grey when its category is disabled and in the
 * category colour otherwise.
 */
package com.bridania.master.map.pro.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

import java.util.Locale;

public class ProCategoryMapFragment extends SingleConfigProMapFragment {

	public static ProCategoryMapFragment newInstance() {
		return new ProCategoryMapFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
	}

	@Override
	protected ProPinManager createProPinManager() {
		ProCategoryMapPinManager pinManager;
		// A model id of -1 is passed to the pin manager as -2147483648. Any other id is passed
		// through unchanged.
		pinManager = new ProCategoryMapPinManager(
				getActivity(),
				getMapConfiguration(),
				getMap(),
				hasSaveEnabled(),
				getModelId() != -1 ? getModelId(): -2147483648L
		);

		return pinManager;
	}

	@Override
	protected ProOverlayManager createProOverlayManager() {
		return new ProOverlayManager(
				getContext(),
				getResources().getAssets(),
				getMapConfiguration(),
				getMap()
		);
	}

	@Override
	protected boolean shouldShowOverlay() {
		return false;
	}

	@Override
	protected void onOverlayClosed() {}

	@Override
	public void updateLegendContainer(LinearLayout container, LayoutInflater inflater) {}

	@Override
	protected boolean showMarkerInfoWindow() {

		ProPinManager pinManager = getPinManager();

		// The type names are compared exactly, so "stage" in lower case matches neither branch. A
		// model built from the id alone is handed to the pin manager. True means the window was
		// requested; false means nothing matched.
		if ("Stage".equals(getModelType()) && getModelId() != -1) {
			Stage model = new Stage(getModelId());
			pinManager.showMarkerInfoWindow(model, getMap());
			return true;
		} else if ("POI".equals(getModelType()) && getModelId() != -1){
			POI model = new POI(getModelId());
			pinManager.showMarkerInfoWindow(model, getMap());
			return true;
		}

		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void updateBasePinContainer(ProPinManager.Category basePin) {
		View baseContainer = basePin.view;

		TextView container_name = (TextView) baseContainer.findViewById(R.id.pin_category_name);
		View container_color = baseContainer.findViewById(R.id.pin_category_color);
		ImageView arrow = (ImageView) baseContainer.findViewById(R.id.map_category_arrow);

		// A category name of "null", in any case, is shown as UNCATEGORIZED. Other names are
		// upper-cased in the default locale, so "food" shows as "FOOD", while the tag set below
		// keeps the raw name.
		container_name.setText(basePin.name.equalsIgnoreCase("null") ? "UNCATEGORIZED" : basePin.name.toUpperCase(Locale.getDefault()));
		baseContainer.setTag(basePin.name);
		arrow.setVisibility(View.GONE);

		// The enabled state comes from the pin manager each time, so calling this again after a
		// toggle restyles the row.
		if (!getPinManager().isCategoryEnabled(basePin.name)) {
			container_name.setTextColor(Color.LTGRAY);
			container_color.setBackgroundColor(getResources().getColor(R.color.map_color_disabled));
		} else {
			container_name.setTextColor(Color.WHITE);
			container_color.setBackgroundColor(basePin.color);
		}
	}

	@Override
	public void updateSlidePinCaddy() {}

	@Override
	public void clearSlidePinCaddy() {}

	/**
	 * This value also reaches the pin manager's constructor through createProPinManager.
	 */
	@Override
	protected boolean hasSaveEnabled() {
		return true;
	}
}
