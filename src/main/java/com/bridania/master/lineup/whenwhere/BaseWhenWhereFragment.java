/*
 * Provides the shared list screen behind the when/where event views: a subclass supplies a data
 * set name and the loading, and onViewCreated asks ModelCore for that named set with this fragment
 * acting as the DataSet.DataSetLoader. A subclass must set the event type filter manager and have
 * its data set name ready before calling super.onViewCreated, since the request and the grid-view
 * menu action both read them. A sponsor banner view is inflated per view; addHeader can put it
 * into the list as a header, and showSponsor fills it with the next cached sponsor when the page
 * becomes visible.
 */
package com.bridania.master.lineup.whenwhere;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;

public abstract class BaseWhenWhereFragment extends BaseListFragment implements DataSet.DataSetLoader {

	public static final String TAG = "BaseWhenWhereFragment";

	protected LinearLayout mEmptyLayout;
	protected ProgressBar mProgressBar;
	/**
	 * Subclasses set this once the first data has arrived, so a rebuilt view does not show the
	 * loading spinner again.
	 */
	protected boolean mHasShownProgressSpinner = false;

	private SearchView searchView;


	public abstract String getDataSetName();

	/**
	 * Holds the latest user-visible hint given to this fragment.
	 */
	protected boolean mIsScreenVisible = false;
	/**
	 * True after a sponsor was put into the banner while visible; cleared on any hint that does
	 * not show one, so the next visible hint sets up a new sponsor.
	 */
	protected boolean mHasShownSponsor = false;

	public static final String SPONSOR_TAG = "sponsor_header";
	/**
	 * Inflated without a parent in onViewCreated; it appears in the list only after addHeader
	 * attaches it.
	 */
	protected View mSponsorHeader;
	protected ImageView mSponsorBanner;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lineup_activity, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		mProgressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);

		// getDataSetName() is called here, so any subclass state it reads must exist before this
		// super call.
		ModelCore.getCore().requestDataSet(getDataSetName(), this);

		searchView = (SearchView) view.findViewById(R.id.search_view);
		getListView().setNestedScrollingEnabled(true);

		// Tapping anywhere on the search view expands it, not only its icon.
		searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

		mSponsorHeader = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
		mSponsorBanner = (ImageView) mSponsorHeader.findViewById(R.id.sponsor_banner);
	}

	public SearchView getSearchView() {
		return searchView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Drops any items already in the menu, so this screen shows only the grid-view item, or
		// nothing when grid view is disabled in preferences.
		menu.clear();

		if(PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
			inflater.inflate(R.menu.when_where_menu, menu);
		}
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_when_where_gridview) {
			// Opens the grid screen in when/where mode and passes on the current event type
			// filter, so setEventTypeFilterManager must have been called before this item is used.
			startActivity(GridViewActivity.createIntent(getActivity(), GridViewActivity.MODE_WHEN_WHERE,  getEventTypeFilterManager().getEventTypeIds(), getEventTypeFilterManager().getEventFilterType()));
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void process(DataSet data, Object key) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		mIsScreenVisible = isVisibleToUser;

		// Example: the page becomes visible with the header inflated and no sponsor shown, so
		// showSponsor runs; a hidden hint, or a second visible hint after a sponsor was shown,
		// resets the flag instead, so the following visible hint picks the next sponsor.
		if (isVisibleToUser && !mHasShownSponsor && mSponsorHeader != null) {

			showSponsor();

		} else {
			mHasShownSponsor = false;
		}
	}

	/**
	 * Does nothing unless sponsors are cached and some header is already in the list; the flag
	 * then stays false, so a later visible hint tries again.
	 */
	protected void showSponsor() {

		if(!SponsorsCache.hasSponsors()) {
			return;
		}
		if (getView() == null || getListView().getHeaderViewsCount() <= 0) {

			return;
		}

		SponsorsCache.setupNextSponsor(mSponsorBanner, getActivity());
		mHasShownSponsor = true;

	}

	/**
	 * Adds the sponsor header at most once, and only when sponsors exist and the lineup sponsor
	 * preference is on. Any current adapter is detached first and set again after addHeaderView,
	 * so the list takes up the adapter once the header exists.
	 */
	protected void addHeader() {
		if (getView() == null || getListView().getHeaderViewsCount() > 0) {
			return;
		}

		if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
			ListAdapter currentAdapter = null;

			if (this.getListAdapter() != null) {
				currentAdapter = this.getListAdapter();
				this.setListAdapter(null);
			}

			// The null data and false flag make the header row non-selectable.
			getListView().addHeaderView(mSponsorHeader, null, false);

			if (currentAdapter != null) {
				this.setListAdapter(currentAdapter);
			}
		}
	}

	/**
	 * Returns 1 under the same two conditions addHeader checks, 0 otherwise; it tests those
	 * conditions, not whether the header is attached right now.
	 */
	public int getHeaderCount() {
		return (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) ? 1 : 0;
	}

	@Override
	public DataSet reload(DataSet set) {
		// Always builds a fresh set through load so changed data replaces the passed set.
		return load();
	}

	private EventTypeFilteringManager eventTypeFilterManager;

	/**
	 * getEventTypeFilterManager returns null until this is called.
	 */
	public void setEventTypeFilterManager(EventTypeFilteringManager etfm) {
		eventTypeFilterManager = etfm;
	}

	public EventTypeFilteringManager getEventTypeFilterManager() {
		return eventTypeFilterManager;
	}
}
