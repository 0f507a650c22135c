package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bridania.master.onboarding.OnboardingActivity;

/**
 * Shared base for plain fragments; records at attach time whether it is hosted by the onboarding
 * flow and forwards each lifecycle callback to BaseFragmentImpl after super.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener{

	/**
	 * Generic argument key available to subclasses for their single default argument.
	 */
	public static final String ARG_DEFAULT = "default_arg";

	public enum FragmentOnboardingMode {
		IN_APP, ONBOARDING
	}

	/**
	 * Null until onAttach runs, so isInOnboarding returns false before the fragment is attached.
	 */
	private FragmentOnboardingMode onboardingMode;

	private BaseFragmentImpl fragmentImpl = new BaseFragmentImpl(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentImpl.onAttach(activity);

		// Any subclass of OnboardingActivity also counts as onboarding; every other host is
		// IN_APP.
		if(activity instanceof OnboardingActivity) {
			onboardingMode = FragmentOnboardingMode.ONBOARDING;
		} else {
			onboardingMode = FragmentOnboardingMode.IN_APP;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentImpl.onCreate(savedInstanceState);
		// Called after the delegate's onCreate so a subclass override of
		// isAutomaticTrackingEnabled decides the flag the delegate stores.
		fragmentImpl.setAutomaticTrackingEnabled(isAutomaticTrackingEnabled());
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
	 * Register this BaseFragment to receive onClick events for the views with the given ids
	 * @param ids The IDs of the views to listen to
	 */
	public void registerForClickListener(int... ids) {
		fragmentImpl.registerForClickListener(this, ids);
	}

	/**
	 * Register this BaseFragment to receive onClick events for the given Views
	 * @param views The views to listen to
	 */
	public void registerForClickListener(View... views) {
		fragmentImpl.registerForClickListener(this, views);
	}

	/**
	 * These overloads let another listener than this fragment receive the clicks; the ids form
	 * looks views up in getView(), so it needs the view to exist.
	 */
	public void registerForClickListener(View.OnClickListener listener, int... ids) {
		fragmentImpl.registerForClickListener(listener, ids);
	}

	public void registerForClickListener(View.OnClickListener listener, View... views) {
		fragmentImpl.registerForClickListener(listener, views);
	}


	/**
	 * Looks the ids up under the given parent rather than the fragment's root view, usable before
	 * getView() is set.
	 */
	public void registerForClickListener(View.OnClickListener listener, View parent, int... ids) {
		fragmentImpl.registerForClickListener(listener, parent, ids);
	}


	/**
	 * Determines if this fragment is currently being shown during onboarding
	 *
	 * @return if the onboardMode is set to ONBOARDING
	 */
	public boolean isInOnboarding() {
		return getOnboardingMode() == FragmentOnboardingMode.ONBOARDING;
	}

	/**
	 * Gets the current onboardingMode of this fragment, set when the fragment is attached
	 *
	 * @return The current onboarding mode of this fragment
	 */
	public FragmentOnboardingMode getOnboardingMode() {
		return onboardingMode;
	}

	/**
	 * Whether automatic analytics tracking is enabled for this Fragment
	 */
	public boolean isAutomaticTrackingEnabled() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Override this method if you register this class as an OnClickListener
	}
}
