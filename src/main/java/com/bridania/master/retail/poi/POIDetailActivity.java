/*
 * Opens the detail screen for one POI by reading its id from the intent and placing a
 * POIDetailFragment in the profile layout's content frame.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.util.BundleChecker;

public class POIDetailActivity extends ProfileActivity {

	public static final String EXTRA_POI_ID = "poi_id";
	public static final String EXTRA_POI_MY_MENU = "poi_my_menu";
	public static final String EXTRA_POI_MY_VENDOR_MENU = "poi_my_vendor_menu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The POI id is a required extra, fetched as a Long and unboxed.
		long poiId = BundleChecker.getExtraOrThrow(EXTRA_POI_ID, Long.class, extras).longValue();

		POIDetailFragment mDetailFragment;
		// The menu variant is used only when the my-menu key is present; a missing vendor-menu key
		// then reads as false, the Bundle default.
		if (extras.containsKey(EXTRA_POI_MY_MENU)) {
			mDetailFragment = POIDetailFragment.newInstance(poiId, extras.getBoolean(EXTRA_POI_MY_MENU), extras.getBoolean(EXTRA_POI_MY_VENDOR_MENU));
		} else {
			mDetailFragment = POIDetailFragment.newInstance(poiId);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, mDetailFragment);
		transaction.commit();

	}

}
