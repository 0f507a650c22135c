/*
 * Holds the shared behavior of the base fragment classes, each of which creates one instance bound
 * to itself and forwards its lifecycle callbacks and helper calls to it. Helpers reach the host
 * activity and root view through the stored fragment, so they work only while it is attached or
 * has a view. The lifecycle hooks are empty, giving one place to add common behavior for every
 * base fragment.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Provides implementation for default BaseFragment functionality.
 *
 * BaseFragment and its list/dialog equivalents delegate to this class.
 */
public class BaseFragmentImpl implements FragmentLifecycle {

    private Fragment fragment;
    /**
     * Starts true and changes only through setAutomaticTrackingEnabled, which the plain and list
     * base fragments call in onCreate with their own isAutomaticTrackingEnabled result.
     */
    private boolean automaticTrackingEnabled = true;

    public BaseFragmentImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    public <T> T castActivity(Class<T> clazz) {
        try {
            // Class.cast returns null for a null activity, so a detached fragment yields null
            // rather than an exception.
            return clazz.cast(fragment.getActivity());
        } catch (ClassCastException ex) {
            // Rethrown with the activity's simple name and the required type's full name so the
            // message shows which host lacks the interface.
            throw new ClassCastException(fragment.getActivity().getClass().getSimpleName() + " must implement " + clazz.getName());
        }
    }

    public void registerForClickListener(View.OnClickListener listener, int... ids) {
        // Ids are looked up under the fragment's root view, so this must run after onCreateView
        // has returned a view.
        registerForClickListener(listener, fragment.getView(), ids);
    }

    public void registerForClickListener(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }

        // Failures are caught per view, so a null entry such as an id that was not found is
        // printed and skipped while later views still get the listener.
        for (View view : views) {
            try {
                view.setOnClickListener(listener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void registerForClickListener(View.OnClickListener listener, View parent, int... ids) {
        if (ids == null) {
            return;
        }

        View[] views = new View[ids.length];

        for (int i = 0; i < ids.length; i++) {
            try {
                views[i] = parent.findViewById(ids[i]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        registerForClickListener(listener, views);
    }

    public void setTitle(CharSequence title) {
        fragment.getActivity().setTitle(title);
    }

    public void setAutomaticTrackingEnabled(boolean automaticTrackingEnabled) {
        this.automaticTrackingEnabled = automaticTrackingEnabled;
    }

    public boolean isAutomaticTrackingEnabled() {
        return automaticTrackingEnabled;
    }

    @Override
    public void onAttach(Activity activity) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSavedInstanceState(Bundle outState) {
    }
}
