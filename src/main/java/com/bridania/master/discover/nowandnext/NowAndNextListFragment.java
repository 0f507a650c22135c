/*
 * Shows the now-and-next events as a list grouped under start-time headers, and offers a menu
 * entry that opens the grid view in now-and-next mode. Once the view exists, the adapter is
 * created and filled, then wrapped in a SeparatorAdapter that inserts a header wherever the start
 * time changes. The events are reloaded on every resume. The grid menu item appears only when the
 * active app preferences enable grid view.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;

public class NowAndNextListFragment extends BaseListFragment {

	private NowAndNextListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called and the grid-view entry cannot appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter is built here rather than in onCreate, and onResume relies on it being set
		// because onResume runs after onViewCreated.
		mAdapter = new NowAndNextListAdapter();
		mAdapter.loadAllNowAndNextEvents();

		ArrayList<SeparatorAdapter.SeparatorFactory<NowAndNextListAdapter.NowPlayingEvent>> separatorFactories = new ArrayList<>();
		separatorFactories.add(new NowPlayingTimeSeparatorFactory(getActivity()));

		SeparatorAdapter<NowAndNextListAdapter.NowPlayingEvent> sectionAdapter = new SeparatorAdapter<>(mAdapter, separatorFactories);
		setListAdapter(sectionAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the events each time the fragment comes back to the foreground, not only when
		// the view is first built.
		mAdapter.loadAllNowAndNextEvents();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
			inflater.inflate(R.menu.shared_gridview_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_gridview) {
			startActivity(GridViewActivity.createIntent(getActivity(), GridViewActivity.MODE_NOW_NEXT));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
