/*
 * Shows a ranked list in one of three modes picked from an action-bar spinner: lineup artists by
 * like count, the user's liked artists, or events by how often they are scheduled. Choosing a mode
 * sets currentTab, shows the progress bar and hands this fragment to ModelCore as the
 * DataSet.DataSetLoader. Its load and reload build the data set for currentTab, and onReady takes
 * the result. onReady switches the empty-state views, adds or removes the sponsor banner header,
 * and gives the data to one reused adapter. That adapter leaves row count, row binding and click
 * intents to the WhatsHotDataSet implementation. The event-type filter comes from the fragment
 * arguments in onViewCreated and sits in a static field that every builder and intent maker reads,
 * so the view must be created before data is requested.
 */
package com.bridania.master.lineup.whatshot;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List fragment that is also its own data set loader. The fields below carry UI state between the
 * spinner handlers, onReady and the visibility callbacks.
 */
public class WhatsHotFragment extends BaseListFragment implements DataSet.DataSetLoader {

	private static final String LOG_TAG = "WhatsHotFragment";
	private WhatsHotAdapter adapter;
    private ProgressBar progressBar;
	private View	nothingHereView;
	private View	noLikesView;

    /**
     * Set on the first onReady and never cleared, so a view rebuilt after data has arrived does
     * not show the progress bar again.
     */
    private boolean dataReady = false;

    /**
     * Null until a spinner handler runs. load switches on it, and a switch on a null enum throws
     * NullPointerException, so data must not be requested before a tab is chosen.
     */
    private LineupWhatsHotTab currentTab;
	private boolean	visibleToUser = false;
    /**
     * True once a sponsor has been put into the banner for the current visible period. It is
     * cleared when hidden and on each onReady, so the next showing moves on to another sponsor.
     */
    private boolean sponsorShown = false;
    private ImageView sponsorBannerImage;
    private View sponsorBannerContainer;
	/**
	 * Static, so it is shared by every instance and by the static nested data sets. Each
	 * onViewCreated replaces it with the filter from that fragment's arguments.
	 */
	private static EventTypeFilteringManager eventTypeFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.whats_hot_activity, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        if (!dataReady) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // getArguments() must not be null here, or this line throws.
        long [] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        eventTypeFilter = new EventTypeFilteringManager(eventTypeIds, eventFilterType);

        nothingHereView = view.findViewById(R.id.whats_hot_nothing_here);
        nothingHereView.setBackgroundResource(R.color.white);

        noLikesView = view.findViewById(R.id.whats_hot_no_likes);
        noLikesView.setBackgroundResource(R.color.white);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent and kept for the fragment's life. onReady adds and removes
        // this same view as a list header.
        sponsorBannerContainer = layoutInflater.inflate(R.layout.sponsor_banner, null);
        sponsorBannerImage = (ImageView) sponsorBannerContainer.findViewById(R.id.sponsor_banner);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.spinner_menu, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_spinner);

		Spinner spinner = (Spinner) MenuItemCompat.getActionView(menuItem);

		ViewUtils.setSpinnerColor(spinner, getResources());

		String[] entries = getResources().getStringArray(R.array.whats_hot_entries);

		// A parallel array of resource ids, one per entry. These become the spinner item ids,
		// which is why the listener below tests id and not position.
		TypedArray ta = getResources().obtainTypedArray(R.array.whats_hot_values);

		int[] ids = new int[ta.length()];
		for (int i = 0; i < ids.length; i++) {

			// An entry that is not a resource becomes 0, which matches none of the branches in the
			// listener, so selecting it does nothing.
			ids[i] = ta.getResourceId(i, 0);
		}
		// TypedArray must be recycled after use, and ids has already been copied out.
		ta.recycle();

		ActionBarArraySpinnerAdapter adapter = new ActionBarArraySpinnerAdapter(entries, ids);

		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Each handler resets the empty views, sets currentTab and only then requests
				// data, because load reads currentTab.
				if (id == R.id.whats_hot_most_liked) {
					onClickMostLiked();
				} else if (id == R.id.whats_hot_my_likes) {
					onClickMyLikes();
				} else if (id == R.id.whats_hot_most_scheduled) {
					onClickMostScheduled();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	public void startActivityInTab(String tag, Intent intent) {
		startActivity(intent);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The header adapter that ListView wraps around a header reports id -1 for the banner row.
		// WhatsHotAdapter reports 0 for every data row, so -1 marks a tap on the banner.
		if (id == -1) {
			return;
		}

        Intent intent;

        // The sponsor banner header shifts the list positions by one
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            // For example, with the banner shown, tapping list position 3 opens data row 2.
            intent = adapter.getIntentAt(position - 1);
        } else {
            intent = adapter.getIntentAt(position);
        }

		// ScheduledEventsDataSet returns null when it cannot reload the event, so the tap is
		// ignored.
		if (intent != null) {
			startActivityInTab("ArtistDetailActivity" + position, intent);
		}
	}

	public void onClickMostLiked() {

        progressBar.setVisibility(View.VISIBLE);
        nothingHereView.setVisibility(View.GONE);
        noLikesView.setVisibility(View.GONE);
		currentTab = LineupWhatsHotTab.MostLiked;
		requestData();
		
		AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_most_liked));
	}
	
	public void onClickMyLikes() {

        progressBar.setVisibility(View.VISIBLE);
		nothingHereView.setVisibility(View.GONE);
		// Unlike the other tabs, the no-likes view is shown at once. onReady hides it only when
		// the result is non-empty, so an empty My Likes result leaves it in view.
		noLikesView.setVisibility(View.VISIBLE);
		currentTab = LineupWhatsHotTab.MyLikes;
		requestData();
		
		AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_my_likes));
	}
	
	public void onClickMostScheduled() {

        progressBar.setVisibility(View.VISIBLE);
        currentTab = LineupWhatsHotTab.MostScheduled;
		nothingHereView.setVisibility(View.GONE);
		noLikesView.setVisibility(View.GONE);
		requestData();
		
		AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_most_scheduled));
	}
	
	/**
	 * The data set that gets built depends only on currentTab at load time, not on the name passed
	 * here.
	 */
	private void requestData() {
		//set up model core
		ModelCore modelCore = ModelCore.getCore();
		modelCore.requestDataSet("NameDoesn'tMattter.WeAlwaysReload", this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Becoming visible with the banner view built and no sponsor yet shown fills the banner. Any
	 * other call while a sponsor is marked shown clears the mark, so the next visible call rotates
	 * to a new sponsor. The null check covers calls made before onViewCreated.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.visibleToUser = isVisibleToUser;

        if (visibleToUser && !sponsorShown && sponsorBannerContainer != null) {
            showSponsorBanner();
        } else if (sponsorShown) {
            sponsorShown = false;
        }
	}

	/**
	 * Acts only once onReady has added the banner as a header, since the header count is 0 until
	 * then.
	 */
	private void showSponsorBanner() {
		if (SponsorsCache.hasSponsors() && getView() != null && getListView().getHeaderViewsCount() > 0) {
            SponsorsCache.setupNextSponsor(sponsorBannerImage, getActivity());
			sponsorShown = true;
		}
	}

	/**
	 * The three tab handlers report their own screen views through trackScreenView.
	 */
	@Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

	@Override
	public DataSet load() {
		switch (currentTab) {
			case MostLiked:
				return LineupArtistsDataSet.create(getActivity());
			case MyLikes:
				return MyLikesDataSet.create(getActivity());
			case MostScheduled:
				return ScheduledEventsDataSet.create(getActivity());
			default:
				throw new IllegalStateException("current tab must be one of the above");
		}
	}

	@Override
	public DataSet reload(DataSet data) {
		return load();
	}

	@Override
	public void process(DataSet dataSet, Object arg) {}

	@Override
	public void onReady(DataSet newData) {
		// The fragment may be detached when the data arrives, and every step below needs its
		// activity and views.
		if (getActivity() == null) return;

        progressBar.setVisibility(View.GONE);
		dataReady = true;
		
		// Three outcomes. A non-My-Likes tab with no rows shows the nothing-here view and drops
		// the banner. An empty My Likes drops the banner and leaves the no-likes view up. Any
		// non-empty result hides the no-likes view and adds the banner if it is missing.
		if ((currentTab != LineupWhatsHotTab.MyLikes) && (((WhatsHotDataSet)newData).getCount2() == 0)) {

			nothingHereView.setVisibility(View.VISIBLE);
            getListView().removeHeaderView(sponsorBannerContainer);
		} else if ((currentTab == LineupWhatsHotTab.MyLikes) && (((WhatsHotDataSet)newData).getCount2() == 0)) {
            getListView().removeHeaderView(sponsorBannerContainer);
        } else {
			noLikesView.setVisibility(View.GONE);
			if (getView() != null && (getListView().getHeaderViewsCount() <= 0) && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {

                // Detach the adapter while adding the header, then restore it
                ListAdapter adapter = null;
				if (getListAdapter() != null) {
					adapter = getListAdapter();
					setListAdapter(null);
				}

				// Older platform ListView versions throw if a header is added while an adapter is
				// set, which is why the adapter is detached first. The false flag makes the banner
				// row unselectable.
				getListView().addHeaderView(sponsorBannerContainer, null, false);

				if (adapter != null) {
					setListAdapter(adapter);
				}
			}

			// Cleared so the call below puts a new sponsor into the banner on every load while the
			// page is visible.
			sponsorShown = false;

			if (visibleToUser) {
				showSponsorBanner();
			}
		}
		// This is the field, not the local variable in the header block above. It is created on
		// the first load; later loads swap its data set and call notifyDataSetChanged.
		if (adapter == null) {

			adapter = new WhatsHotAdapter((WhatsHotDataSet) newData);

			setListAdapter(adapter);
		} else {

			adapter.dataSet = (WhatsHotDataSet)newData;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Thin adapter that sends count, binding and click intents to whichever WhatsHotDataSet is
	 * current. onReady replaces dataSet in place instead of building a new adapter.
	 */
	private static final class WhatsHotAdapter extends BaseAdapter {

		WhatsHotDataSet dataSet;
		
		public WhatsHotAdapter(WhatsHotDataSet dataSet) {
			this.dataSet = dataSet;
		}

		@Override
		public final int getCount() {
			if(dataSet == null) return 0;
			return dataSet.getCount2();
		}

		@Override
		public final Object getItem(int position) {
			return getIntentAt(position);
		}

		@Override
		public final long getItemId(int position) {
			// Every data row reports id 0, which keeps rows apart from the banner header's -1 in
			// onListItemClick.
			return 0;
		}
		
		public final Intent getIntentAt(int position) {
			return dataSet.getIntentAt(position);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled. The holder is made once per inflated view and reused, so bindView
			// must reset every field it touches.
			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.lineup_list_item, null);
                convertView.setTag(new ListItemHolder(convertView));
			}

			dataSet.bindView(position, (ListItemHolder) convertView.getTag());

			return convertView;
		}
	}
	
	/**
	 * Caches the four child views of a lineup row so binding does no repeated findViewById. In the
	 * scheduled mode, likes shows the schedule count instead.
	 */
	private static final class ListItemHolder {

		public final ImageView	image;
		public final TextView	name;
		public final TextView	likes;
		public final ImageView	alertToggle;
		
		public ListItemHolder(View view) {
			image = (ImageView) view.findViewById(R.id.lineup_list_item_image);
			name = (TextView) view.findViewById(R.id.lineup_list_item_name);
			likes = (TextView) view.findViewById(R.id.lineup_list_item_likes);
			alertToggle = (ImageView) view.findViewById(R.id.lineup_list_item_alert_toggle);
		}
	}
	
	/**
	 * The user's liked artists that pass the event-type filter, ordered by like count. It keeps
	 * the application context so the set does not hold the Activity.
	 */
	private static final class MyLikesDataSet implements WhatsHotDataSet {

		private List<Artist> artists = new ArrayList<Artist>();
		private Map<Long, List<Event>> eventsByArtistId = new HashMap<Long, List<Event>>();
		private Context context;
		
		private String likeLabel;
		private String likesLabel;
		
		private MyLikesDataSet(Context context) {
			this.context = context.getApplicationContext();
		}
		
		/**
		 * Loads each liked artist id from the user database through ModelCore and skips any artist
		 * that fails to load. It then loads that artist's events, dropping events that fail, and
		 * keeps the artist when no filter is active or at least one loaded event has an included
		 * type.
		 */
		public static MyLikesDataSet create(Context context) {
			
			MyLikesDataSet result = new MyLikesDataSet(context);

			Database appDB = DatabaseFactory.getAppDatabase();
		    ModelCore modelCore = ModelCore.getCore();

			boolean include;
			
			List<Long> ids = ArtistLike.getLikedArtists(DatabaseFactory.getUserDatabase());
			
			for(long id : ids) {
				
				Artist artist;
				
				include = false;
				
				try {
					artist = (Artist) modelCore.requestModel(Model.ModelType.ARTIST, id);
				} catch (Exception e) {
					continue;
				}
				
				List<Event> events = new ArrayList<Event>();
				List<Long> eventIds = ModelQueries.getArtistEvents(appDB, id);
				
				for(long eventId : eventIds) {
					try {
						Event e = (Event) modelCore.requestModel(Model.ModelType.EVENT, eventId);
						events.add(e);
						// Any loaded event of an included type keeps the artist. A failed load
						// leaves the previous value in place.
						include = include || eventTypeFilter.isEventTypeIncluded(e.getEventTypeId());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
				// For example, with filtering on and only excluded event types, the artist is
				// dropped. With filtering off, an artist with no events is still kept.
				if(eventTypeFilter.isFiltering() && !include) continue;
				
				result.artists.add(artist);
				result.eventsByArtistId.put(id, events);
			}

			// Puts the most liked first. For lhs with 5 likes and rhs with 9, the result is 4,
			// which is positive, so rhs sorts ahead.
			Collections.sort(result.artists, new Comparator<Artist>() {
				@Override
				public int compare(Artist lhs, Artist rhs) {
					return (int)(rhs.getLikes() - lhs.getLikes());
				}
			});

			return result;
		}
		
		@Override
		public int getCount2() {
			return artists.size();
		}

		@Override
		public Intent getIntentAt(int position) {
			return ArtistDetailActivity.createArtistIntent(context, artists.get(position).getId(), eventTypeFilter.getEventTypeIds(), eventTypeFilter.getEventFilterType());
		}

		@Override
		public void bindView(int position, ListItemHolder holder) {

			Artist artist = artists.get(position);

			// Ranks are 1-based from the sorted order, so position 0 shows "1. " before the name.
			holder.name.setText((position + 1) + ". " + artist.getName());
			if (artist.isScheduled()) {
				holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_scheduled));
			} else {

				holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
			}
			
			long likes = artist.getLikes();
			
			likeLabel = context.getString(R.string.like_label);
			likesLabel = context.getString(R.string.likes_label);
			
			ArtistLike artistLike = new ArtistLike(artist.getId());
			
			// The singular label is used only for exactly 1. A count of 0 uses the plural label.
			holder.likes.setText(likes + " " + ((likes == 1) ? likeLabel : likesLabel));
			if (artistLike.isLiked()) {
				
				holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_liked));
			} else {
				
				holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_liked));
			}
			
			//Like numbers are only shown if likes are enabled and the view hasn't already been hidden
			if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && (holder.likes.getVisibility() != View.INVISIBLE)) {
				
				holder.likes.setVisibility(View.VISIBLE);
			} else {
				
				holder.likes.setVisibility(View.INVISIBLE);
			}
			
			// Hidden first because the row may be recycled. It is shown again only when an alert
			// exists for this artist id.
			holder.alertToggle.setVisibility(View.GONE);
			
			EventAlert eventAlert = EventAlert.getEventAlertFromId(artist.getId());
			if (eventAlert != null) {
				holder.alertToggle.setVisibility(View.VISIBLE);
			}

            ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);
		}
	}
	
	/**
	 * Every lineup artist that passes the event-type filter, ordered by like count. It is built
	 * and bound the same way as MyLikesDataSet, but the ids come from the app database lineup
	 * instead of the user's likes.
	 */
	private static final class LineupArtistsDataSet implements WhatsHotDataSet {

		private final List<Artist> artists = new ArrayList<Artist>();
		private final Map<Long, List<Event>> eventsByArtistId = new HashMap<Long, List<Event>>();
		private final Context context;
		
		private String likeLabel;
		private String likesLabel;
		
		private LineupArtistsDataSet(Context context) {

			if (context != null) {
				this.context = context.getApplicationContext();
			} else {
				this.context = null;
			}
		}

		/**
		 * Synchronized on the class, so calls to create run one at a time.
		 */
		public synchronized static LineupArtistsDataSet create(Context context) {

			LineupArtistsDataSet result = new LineupArtistsDataSet(context);

			Database appDB = DatabaseFactory.getAppDatabase();
		    ModelCore modelCore = ModelCore.getCore();
			
			List<Long> ids = ModelQueries.getLineupArtists(appDB);
			
			boolean include;
			
			for (long id : ids) {
				
				include = false;
				
				Artist artist;
				try {
					artist = (Artist) modelCore.requestModel(Model.ModelType.ARTIST, id);
				} catch (Exception e) {

					// An artist that fails to load is logged and left out. Its events are never
					// queried.
					e.printStackTrace();
					continue;
				}
				
				List<Event> events = new ArrayList<Event>();
				List<Long> eventIds = ModelQueries.getArtistEvents(appDB, id);
				
				for (long eventId : eventIds) {
					
					Event event;
					
					try {
						
						event = (Event) modelCore.requestModel(Model.ModelType.EVENT, eventId);
						events.add(event);
						// Any loaded event of an included type keeps the artist. A failed load
						// leaves the previous value in place.
						include = include || eventTypeFilter.isEventTypeIncluded(event.getEventTypeId());
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
				
				// Same rule as the liked list: with filtering on, at least one loaded event must
				// have an included type.
				if (eventTypeFilter.isFiltering() && !include) continue;
				
				result.artists.add(artist);
				result.eventsByArtistId.put(id, events);
			}

			Collections.sort(result.artists, new Comparator<Artist>() {
				@Override
				public int compare(Artist lhs, Artist rhs) {
					return (int)(rhs.getLikes() - lhs.getLikes());
				}
			});
			
			return result;
		}
		
		@Override
		public int getCount2() {
			return artists.size();
		}

		@Override
		public Intent getIntentAt(int position) {
			return ArtistDetailActivity.createArtistIntent(context, artists.get(position).getId(), eventTypeFilter.getEventTypeIds(), eventTypeFilter.getEventFilterType());
		}

		@Override
		public void bindView(int position, ListItemHolder holder) {

			Artist artist = artists.get(position);

			// The rank shown is position plus one in the like-sorted list.
			holder.name.setText((position + 1) + ". " + artist.getName());
			if (artist.isScheduled()) {

				holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_scheduled));
			} else {

				holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
			}

			long likes = artist.getLikes();
			
			likeLabel = context.getString(R.string.like_label);
			likesLabel = context.getString(R.string.likes_label);

			ArtistLike artistLike = new ArtistLike(artist.getId());
			
			// "1" takes the singular label; every other count, 0 included, takes the plural one.
			holder.likes.setText(likes + " " + ((likes == 1) ? likeLabel : likesLabel));
			if (artistLike.isLiked()) {

                holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_liked));
			} else {

                holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_liked));
			}
			
			//Like numbers are only shown if likes are enabled and the view hasn't already been hidden
			if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && (holder.likes.getVisibility() != View.INVISIBLE)) {
				
				holder.likes.setVisibility(View.VISIBLE);
			} else {
				
				holder.likes.setVisibility(View.INVISIBLE);
			}
			
			// Reset for recycled rows before checking for an alert for this artist.
			holder.alertToggle.setVisibility(View.GONE);
			
			EventAlert eventAlert = EventAlert.getEventAlertFromId(artist.getId());
			if (eventAlert != null) {
				
				holder.alertToggle.setVisibility(View.VISIBLE);
			}

            ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);
		}
	}
	
	/**
	 * One row per event that passes the filter, ordered by how many times it is scheduled. Artists
	 * are keyed by id, so several events by one artist share a single map entry.
	 */
	private static final class ScheduledEventsDataSet implements WhatsHotDataSet {
		
		public List<Event> events = new ArrayList<Event>();
		public Map<Long, Artist> artistsById = new HashMap<Long, Artist>();
		private Context context;
		
		private String scheduledLabel;
		
		private ScheduledEventsDataSet(Context context) {
			this.context = context.getApplicationContext();
		}

		/**
		 * The event and its artist are loaded in one try block. If either fails, the event is
		 * skipped, so every kept event has its artist in artistsById.
		 */
		public static ScheduledEventsDataSet create(Context context) {
		
			ScheduledEventsDataSet result = new ScheduledEventsDataSet(context);
			
			Database db = DatabaseFactory.getAppDatabase();
		    ModelCore apiService = ModelCore.getCore();
			
			List<Long> eventIds = ModelQueries.getAllEvents(db);
			
			for(long eventId : eventIds) {
				try {
					Event event = (Event) apiService.requestModel(Model.ModelType.EVENT, eventId);
					Artist artist = (Artist) apiService.requestModel(Model.ModelType.ARTIST, event.getArtistId());

					// With filtering off, every event that loads is kept. With filtering on, only
					// events whose type the filter includes are kept.
					if (!eventTypeFilter.isFiltering() || eventTypeFilter.isEventTypeIncluded(event.getEventTypeId())) {
						result.events.add(event);
						result.artistsById.put(artist.getId(), artist);
					}
				} catch(Exception e) {
					continue;
				}
			}
			
			Collections.sort(result.events, new Comparator<Event>() {
				@Override
				public int compare(Event lhs, Event rhs) {
					// Puts the most scheduled first. For lhs at 2 and rhs at 7, the result is 5,
					// so rhs comes first.
					return (int) (rhs.scheduled() - lhs.scheduled());
				}
			});
			
			return result;
		}
		
		@Override
		public int getCount2() {
			return events.size();
		}
		
		
		@Override
		public Intent getIntentAt(int position) {
			Event event = events.get(position);
			long eventId = event.getId();
			
			long artistId;
			
			try {
				Event e = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
				
				artistId = e.getArtistId();
				
			} catch(Exception e) {
				e.printStackTrace();
				return null;
				
			}
			
			return ArtistDetailActivity.createEventIntent(context, artistId, eventId, eventTypeFilter.getEventTypeIds(), eventTypeFilter.getEventFilterType());
		}

		@Override
		public void bindView(int position, ListItemHolder holder) {

			Event event = events.get(position);
			// Never missing for a kept event, because create adds the event and its artist
			// together.
			Artist artist = artistsById.get(event.getArtistId());
			
			holder.name.setText((position + 1) + ". " + artist.getName());
			
			ScheduledEvent scheduledEvent = new ScheduledEvent(event.getId());
			// The colour shows whether this user has scheduled the event, while the number below
			// is the event's total schedule count.
			if (scheduledEvent.isScheduled()) {
				holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_scheduled));
			} else {
				holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
			}
			
			long scheduled = event.scheduled();
			
			scheduledLabel = context.getString(R.string.scheduled_label);
			holder.likes.setText(scheduled + " " + scheduledLabel);
			// Always uses the not-liked colour, since likes do not apply in this mode.
			holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_liked));
			
			holder.alertToggle.setVisibility(View.GONE);
			
			EventAlert eventAlert = EventAlert.getEventAlertFromId(artist.getId());
			if (eventAlert != null) {
				holder.alertToggle.setVisibility(View.VISIBLE);
			}
            ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);
		}
	}
	
	/**
	 * getCount2 gives the row count without the banner header, used by the adapter and by
	 * onReady's empty checks. Positions in the other two methods run from 0 to count minus 1.
	 */
	private interface WhatsHotDataSet extends DataSet {
		public int getCount2();
		public Intent getIntentAt(int position);
		public void bindView(int position, ListItemHolder holder);
	}
	
	/**
	 * The three spinner modes. load builds a different data set for each.
	 */
	public enum LineupWhatsHotTab {MostLiked, MyLikes, MostScheduled}

}
