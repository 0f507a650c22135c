package com.bridania.master.form;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridania.master.base.BaseActivity;

/**
 * Shows one native form: FormFragment with the form file named by the "file_name" extra (the
 * sign-up form when the tile names none).
 */
public class FormActivity extends BaseActivity {

    public static final String EXTRA_FILE_NAME = "file_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
            args.putString(EXTRA_FILE_NAME, fileName != null ? fileName : "signup_form.json");
            Fragment fragment = Fragment.instantiate(this, FormFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .add(com.bridania.master.R.id.content_frame, fragment)
                    .commit();
        }
    }
}
