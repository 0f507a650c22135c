/*
 * A festival map screen that combines a ProFestMapPinManager and an overlay manager on the shared
 * pro map layout. The overlay shows while a global preference is set, and closing it clears that
 * preference. A fixed legend layout is added to the legend container. The options menu adds a pin
 * menu when the pin caddy is enabled, and its items drive the host BaseActivity's left and right
 * drawers. Opening the screen for a Stage or POI id opens that marker's info window.
 */
package com.bridania.master.map.pro.fest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.preferences.PreferencesFactory;

public class ProFestMapFragment extends SingleConfigProMapFragment {

	public static final String TAG = "ProFestMapFragment";


	public static ProFestMapFragment newInstance() {
		return new ProFestMapFragment();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The pin menu is added only when the active map preferences enable the pin caddy.
		if (PreferencesFactory.getActiveMapPreferences().hasMapPinCaddyEnabled()) {
			inflater.inflate(R.menu.pin_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The right drawer is toggled only when the resource flag is set and the host is not a
		// MapTabActivity. If the toggle returns true, the left drawer is closed. The item is
		// consumed either way. The cast needs the host to be a BaseActivity.
		if (itemId == R.id.menu_pins) {
			if (getResources().getBoolean(R.bool.AP_MAP_PRO_FEST_LOAD_PINS) && !(getActivity() instanceof MapTabActivity)){
				if (((BaseActivity)getActivity()).toggleDrawer(BaseActivity.Direction.RIGHT)) {
					((BaseActivity)getActivity()).closeDrawer(BaseActivity.Direction.LEFT);
				}
			}

			return true;

		} else if (itemId == R.id.menu_tutorial) {
			showMapTutorial();
			return true;

		} else if (itemId == R.id.menu_clear_save) {
			getPinManager().clearSavedPins();
			return true;

		} else if (itemId == android.R.id.home) {
			if (!((BaseActivity) getActivity()).isDrawerOpen(BaseActivity.Direction.LEFT)){
				((BaseActivity)getActivity()).closeDrawer(BaseActivity.Direction.RIGHT);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
	}


	@Override
	protected ProPinManager createProPinManager() {
		ProFestMapPinManager pinManager;
		// As in the category map, a model id of -1 reaches the pin manager as -2147483648.
		pinManager = new ProFestMapPinManager(
				getActivity(),
				getMapConfiguration(),
				getMap(),
				hasSaveEnabled(),
				getModelId() != -1 ? getModelId() : -2147483648L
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
		// Because onOverlayClosed clears this preference, the overlay shows until it is first
		// closed and stays hidden until something sets the preference again.
		return PreferencesFactory.getGlobalPreferences().shouldDisplayMapOverlayFest();
	}

	@Override
	protected void onOverlayClosed() {
		PreferencesFactory.getGlobalPreferences().setDisplayMapOverlayFest(false);
	}

	@Override
	public void updateLegendContainer(LinearLayout container, LayoutInflater inflater) {
		// The legend is inflated with no parent, so the layout parameters on its root are not
		// applied when it is added to the container.
		View view = inflater.inflate(R.layout.map_pro_fest_legend, null);
		container.addView(view);
	}

	@Override
	protected boolean showMarkerInfoWindow() {
		ProPinManager pinManager = getPinManager();

		// A model built only from the id is handed to the pin manager. False is returned when the
		// type is neither "Stage" nor "POI", or when the id is -1.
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
	protected boolean hasSaveEnabled() {
		return true;
	}
}
