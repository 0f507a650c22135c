/*
 * Shows the live story web page. It shows a spinner, waits for CitizenManager.loginIfNeeded to
 * report, then places a LiveStoryWebViewFragment in the container whether login succeeded or
 * failed. Back presses go to the fragment's web history first.
 */
package com.bridania.master.livestory;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;

public class LiveStoryActivity extends BaseActivity {
    private LiveStoryWebViewFragment webViewFragment;
    /**
     * Set in onDestroy so that a login callback arriving after the activity is gone does not start
     * a fragment transaction.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestory_activity);
        setTitle(getString(R.string.livestory_title));
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
                showWebViewFragment();
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                showWebViewFragment();
            }
        });
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The fragment is null until the login callback has run, so until then Back falls straight
        // through to the default behaviour.
        if (webViewFragment == null || !webViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void showWebViewFragment() {
        if (destroyed) {
            return;
        }
        webViewFragment = new LiveStoryWebViewFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, webViewFragment);
        // Allowing state loss lets the commit go through even if the callback fires after the
        // activity's state was saved.
        transaction.commitAllowingStateLoss();
    }
}
