/*
 * Shows a placeholder screen: onCreate applies an optional title passed in the launching intent,
 * then swaps a new NothingHereYetFragment into the content frame.
 */
package com.bridania.master.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NothingHereYetActivity extends BaseActivity
{
    public static final String INTENT_EXTRA_TITLE = "nothing_title";
    public static final String INTENT_EXTRA_DIABLSE_MENU = "nothing_disable_menu";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing extra yields null, and the activity then keeps its default title.
        String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
        if (title != null)
        {
            setTitle(title);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = Fragment.instantiate(this, NothingHereYetFragment.class.getName());
        // Uses replace rather than add, so any fragment already in the frame is removed first.
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

}
