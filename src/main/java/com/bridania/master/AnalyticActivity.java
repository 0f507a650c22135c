/*
 * Base activity for analytics; subclasses override the false default to opt into automatic
 * tracking.
 */
package com.bridania.master;

import android.support.v7.app.AppCompatActivity;

public abstract class AnalyticActivity extends AppCompatActivity {

    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
