package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Dialog counterpart of BaseFragment; every lifecycle callback calls super first and then forwards
 * to the shared BaseFragmentImpl, so subclasses get the same hooks as plain and list fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Created with the fragment itself, so it exists before any lifecycle callback and lives as
     * long as this instance.
     */
    private BaseFragmentImpl fragmentImpl = new BaseFragmentImpl(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentImpl.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        fragmentImpl.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        fragmentImpl.onActivityCreated(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentImpl.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentImpl.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentImpl.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentImpl.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentImpl.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentImpl.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentImpl.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragmentImpl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The framework callback is onSaveInstanceState, but the delegate method is spelled
        // onSavedInstanceState.
        fragmentImpl.onSavedInstanceState(outState);
    }

    /**
     * Cast this fragment's activity to the class specified by clazz and return it
     * @param clazz The class the activity will be cast to
     * @param <T> The class the activity will be cast to
     * @return The activity cast to clazz if it implements clazz
     * @throws ClassCastException if the activity doesn't implement clazz
     */
    public <T> T castActivity(Class<T> clazz) {
        return fragmentImpl.castActivity(clazz);
    }

    /**
     * Sets the ActionBar title/toolbar title to the given CharSequence title
     */
    public void setTitle(CharSequence title) {
        fragmentImpl.setTitle(title);
    }

    /**
     * Register this fragment to receive onClick events for the views with the given ids
     * @param ids The IDs of the views to listen to
     */
    public void registerForClickListener(int... ids) {
        fragmentImpl.registerForClickListener(this, ids);
    }

    /**
     * Register this fragment to receive onClick events for the given Views
     * @param views The views to listen to
     */
    public void registerForClickListener(View... views) {
        fragmentImpl.registerForClickListener(this, views);
    }

    /**
     * Returns true if automatic analytics tracking is enabled for this fragment
     */
    public boolean isAutomaticTrackingEnabled(){ return false; }

    @Override
    public void onClick(View v) {
        // Override this method if you register this class as an OnClickListener
    }

}
