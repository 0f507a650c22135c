package com.bridania.master.profile;

import android.os.Bundle;
import android.view.MenuItem;

import com.bridania.master.base.BaseActivity;

/**
 * Base of the detail screens (artist, stage, point of interest) whose ProfileFragment, placed in
 * content_frame by the subclass, brings its own toolbar with an up button. Declared with a theme
 * without action bar.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
