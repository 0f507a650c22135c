/*
 * Lets the user switch the artist list between grouping by event type, which is the default, and
 * alphabetical order with name separators, using a sort spinner in the menu. A selection sets
 * sortByName and posts a new data request, and load and reload always rebuild the list for the
 * current mode. onReady replaces the separator wrapper on every delivery. It leaves out the
 * parent's empty-state, progress, search and sponsor handling.
 */
package com.bridania.master.lineup.lineup;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SortedLineupFragment extends LineupFragment {
	private Spinner sortSpinner;
	private boolean sortByName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate has read the argument, so the event-type spinner is always
		// hidden here, whatever the argument says.
		mHideFilterSpinner = true;
		sortByName = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.spinner_menu, menu);
		MenuItem sortSpinnerMenuItem = menu.findItem(R.id.menu_spinner);
		sortSpinner = (Spinner) MenuItemCompat.getActionView(sortSpinnerMenuItem);

		ViewUtils.setSpinnerColor(sortSpinner, getResources());

		// Entries and values are parallel arrays. onItemSelected compares the selected id with
		// R.id.sort_by_name and R.id.sort_by_type, so selection reacts only when the adapter
		// reports those ids.
		String[] items = getResources().getStringArray(R.array.sorted_lineup_entries);
		TypedArray icons = getResources().obtainTypedArray(R.array.sorted_lineup_values);
		int[] ids = new int[icons.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = icons.getResourceId(i, 0);
		}
		// TypedArray must be recycled once its resource ids have been copied into ids.
		icons.recycle();

		ActionBarArraySpinnerAdapter adapter = new ActionBarArraySpinnerAdapter(items,ids);
		sortSpinner.setAdapter(adapter);

		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (id == R.id.sort_by_name) {
					sortByName = true;
					updateList();
				} else if (id == R.id.sort_by_type) {
					sortByName = false;
					updateList();
				}
			}
		});
	}

	public void updateList() {
		// Posted to the main looper, so the request runs after the selection callback has
		// returned.
		Handler handler = new android.os.Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ModelCore.getCore().requestDataSet(getDataTag(), SortedLineupFragment.this);
			}
		});
	}

	@Override
	public DataSet reload(DataSet set) {
		return load();
	}

	@Override
	public DataSet load() {
		// Alphabetical mode uses the parent's load, which applies the event-type filter. Type mode
		// applies none.
		if (sortByName) {
			return super.load();
		}

		Database database = DatabaseFactory.getAppDatabase();
		ModelCore core = ModelCore.getCore();

		// One block per event type, in query order, with each block sorted by name. An artist
		// listed under two types appears once in each block.
		List<Long> types = ModelQueries.getEventTypes(database);

		ArtistDataSet set = new ArtistDataSet();
		for (int index = 0; index < types.size(); index++) {
			List<Long> lineupArtists = ModelQueries.getArtistsFromEventType(database, types.get(index));
			List<Artist> artists = new ArrayList<Artist>();

			for (int i = 0; i < lineupArtists.size(); i++) {
				try {
					Artist artist = (Artist) core.requestModel(Model.ModelType.ARTIST, lineupArtists.get(i));

					// Artists that are not marked as lineup are skipped, even when they belong to
					// the type.
					if (!artist.isLineup()) {
						continue;
					}

					// The type the artist is listed under is attached, so rows can be grouped by
					// it.
					artist.eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, types.get(index));
					artists.add(artist);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			sortLoadedData(artists);
			set.artistList.addAll(artists);
		}

		return set;
	}

	@Override
	public void onReady(DataSet dataSet) {
		if (getActivity() == null || dataSet == null) {
			return;
		}

		ArtistDataSet artistDataSet = (ArtistDataSet) dataSet;

		if (mLineupAdapter == null && artistDataSet.artistList != null) {
			mLineupAdapter = new LineupAdapter(getActivity(), artistDataSet.artistList);
			mLineupAdapter.onResume();

		} else if (artistDataSet.artistList != null) {
			mLineupAdapter.setData(artistDataSet.artistList);
		}

		// The wrapper is rebuilt on every delivery, so the separators match the sort mode that is
		// current.
		setListAdapter(getLineupSeparatorAdapter(mLineupAdapter));
	}

	@Override
	public SeparatorAdapter<Artist> getLineupSeparatorAdapter(LineupAdapter lineupAdapter) {
		if (sortByName) {
			return super.getLineupSeparatorAdapter(lineupAdapter);
		}

		// Type mode groups rows by event type instead of by name.
		List separatorFactories = new ArrayList<>();
		separatorFactories.add(new ArtistTypeSeparatorFactory(getActivity()));

		return new SeparatorAdapter<>(lineupAdapter, separatorFactories);
	}
}
