package com.bridania.master.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter that its fragment or activity resumes and pauses with itself. The hooks do nothing
 * here; adapters that hold listeners or queries override them.
 */
public abstract class LifeCycleAdapter extends BaseAdapter {

    public void onResume() {
    }

    public void onPause() {
    }
}
