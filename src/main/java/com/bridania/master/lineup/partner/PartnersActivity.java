/*
 * Hosts the partners screen. newIntent builds the intent that launches it, and onCreate sets the
 * title and places a PartnersFragment in the content frame.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class PartnersActivity extends BaseActivity {

	public static Intent newIntent(Context context) {
		return new Intent(context, PartnersActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title comes from the partners_title string resource, so it follows the device
		// locale.
		setTitle(getString(R.string.partners_title));

		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Added only on first creation; after recreation the fragment manager restores the
			// existing fragment.
			transaction.add(R.id.content_frame, PartnersFragment.newInstance());
			transaction.commit();
		}
	}
}
