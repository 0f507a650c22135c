/*
 * Hosts the FAQ category list. createIntent resolves the activity class through LaunchManager, and
 * onCreate sets the FAQ title and places a FaqCategoriesFragment into the content frame.
 */
package com.bridania.master.social.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class FaqActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        // The launched class is whatever LaunchManager returns for this context, not necessarily
        // FaqActivity.
        Intent intent = new Intent(context, LaunchManager.getFAQActivityClass(context));
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setTitle(getString(R.string.social_title_faq));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment frag = Fragment.instantiate(this, FaqCategoriesFragment.class.getName());
        // replace swaps out whatever fragment is in the content frame, and this runs on every
        // onCreate.
        ft.replace(R.id.content_frame, frag);

        ft.commit();
	}

}
