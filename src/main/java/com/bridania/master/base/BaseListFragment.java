package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;

import java.lang.reflect.Field;

/**
 * List fragment base that inflates its own list_content layout, then gives three of its views the
 * ids the support ListFragment looks for.
 */
public abstract class BaseListFragment extends ListFragment implements View.OnClickListener {

	private BaseFragmentImpl fragmentImpl = new BaseFragmentImpl(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentImpl.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentImpl.onCreate(savedInstanceState);
		fragmentImpl.setAutomaticTrackingEnabled(isAutomaticTrackingEnabled());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.list_content, container, false);

		// Each view in list_content is renamed to the matching ListFragment internal id so
		// ListFragment can find its empty view, progress container and list container in the
		// custom layout.
		applyInternalViewId(view, android.R.id.empty, "INTERNAL_EMPTY_ID");
		applyInternalViewId(view, R.id.progressContainer, "INTERNAL_PROGRESS_CONTAINER_ID");
		applyInternalViewId(view, R.id.listContainer, "INTERNAL_LIST_CONTAINER_ID");

		return view;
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fragmentImpl.onSavedInstanceState(outState);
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

	/**
	 * Reads the internal id by reflection and sets it on the view found by viewId; if the class,
	 * field or view is missing the view keeps its id and the failure is swallowed.
	 */
	private static void applyInternalViewId(View view, int viewId, String fieldname) {
		try {
			Field idField = ListFragment.class.getDeclaredField(fieldname);
			idField.setAccessible(true);
			// Static field, so getInt takes null as the instance.
			int newId = idField.getInt(null);
			view.findViewById(viewId).setId(newId);
		} catch (Exception e) {
			// Ignored: the internal id or the view may not exist
		}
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
	public void setTitle(CharSequence stringOrResId) {
		fragmentImpl.setTitle(stringOrResId);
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

	public void registerForClickListener(View.OnClickListener listener, int... ids) {
		fragmentImpl.registerForClickListener(listener, ids);
	}

	public void registerForClickListener(View.OnClickListener listener, View... views) {
		fragmentImpl.registerForClickListener(listener, views);
	}


	public void registerForClickListener(View.OnClickListener listener, View parent, int... ids) {
		fragmentImpl.registerForClickListener(listener, parent, ids);
	}

	public boolean isAutomaticTrackingEnabled() {
		return true;
	}

	/**
	 * Implement onClick(View v), then call registerForClickListener with the IDs of the views you want to recieve events from
	 * @param v The view that received the onClick event
	 */
	@Override
	public void onClick(View v) {
		// Override this method if you register this class as an OnClickListener
	}
}
