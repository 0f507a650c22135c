package com.bridania.master.retail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class ExcludedPOIActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Commit new Fragment into container
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is added on first create only; after recreation the restored one is kept.
        Fragment fragment = Fragment.instantiate(this, ExcludedPOIFragment.class.getName());

        ft.add(R.id.content_frame, fragment);
        ft.commit();
    }
}
