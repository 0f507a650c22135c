/*
 * Shows one stage's profile: a header with its name, image and an optional map link, an about
 * section with its bio and street address, and a schedule of the events held at the stage. The
 * stage and an optional event-type filter are set by newInstance, and the address and filter are
 * resolved in onAttach. onViewCreated shows a progress dialog, binds the header and about views,
 * and asks ModelCore for a data set with this fragment as its DataSet.DataSetLoader. load queries
 * the event ids, and onReady wraps them in an EventsAdapter, builds the tabs and calls
 * refreshSchedule. refreshSchedule fills the schedule layout and dismisses the dialog. A day
 * spinner in the options menu re-filters the adapter and rebuilds the schedule.
 */
package com.bridania.master.lineup.stage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ProfileFragment, which supplies the header, tabs, schedule and about containers. It also
 * serves as the loader that builds and receives the stage's event data set.
 */
public class StageFragment extends ProfileFragment implements DataSet.DataSetLoader {
    private static final String TAG = "StageFragment";

    /**
     * Set through setStage before the fragment is attached; many methods check it for null before
     * use.
     */
    protected Stage mStage;
    /**
     * Looked up from the app database in onAttach; it stays null when there is no stage.
     */
    protected StageAddress mStageAddress;
    protected TextView detailText;
    /**
     * Shown in onViewCreated and dismissed at the end of refreshSchedule, so it stays up until the
     * first schedule is built.
     */
    protected ProgressDialog mDialog;
    /**
     * Null until the first data set reaches onReady and replaced on every later onReady, which is
     * why the spinner handler checks it.
     */
    protected EventsAdapter mAdapter;
    /**
     * Rebuilt each time the options menu is created and handed to the spinner's DaysAdapter.
     */
    protected List<ScheduleDay> mDays;
    /**
     * The host activity viewed as a Callback; schedule row clicks report the chosen artist and
     * event through it.
     */
    protected Callback mCallback;
    /**
     * Built in onAttach from the arguments bundle. It decides both the data set key and which
     * event query load runs.
     */
    private EventTypeFilteringManager eventFilter;

    /**
     * Stays true until bindAboutData loads a bio that is not blank; it drives the empty layout and
     * the read-more click.
     */
    protected boolean aboutIsEmpty = true;

    /**
     * Sets no arguments bundle, so onAttach builds the filter from two nulls.
     */
    public static StageFragment newInstance(Stage stage) {
        StageFragment fragment = new StageFragment();
        fragment.setStage(stage);
        return fragment;
    }

    /**
     * The two keys written here must match the keys read back in onAttach.
     */
    public static StageFragment newInstance(Stage stage, long[] eventTypesToFilter, String eventFilterType) {
        StageFragment fragment = StageFragment.newInstance(stage);

        Bundle args = new Bundle();
        args.putLongArray("event_type_filter_ids", eventTypesToFilter);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The stage is kept only in this field, not in the arguments bundle.
     */
    public void setStage(Stage stage) {
        this.mStage = stage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched on attach so the callback exists before any schedule row can be clicked.
        mCallback = castActivity(Callback.class);

        if (mStage != null) {
            // Resolved here, before onViewCreated, so bindAboutData already has the address when
            // it runs.
            mStageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), mStage.getId());
        } else {
            mStageAddress = null;
        }

        Bundle args = getArguments();
        // The arguments are null when the one-argument newInstance was used; both filter values
        // are then null.
        long[] eventTypesToFilter = args != null ? args.getLongArray("event_type_filter_ids") : null;
        String eventFilterType = args != null ? args.getString("event_filter_type") : null;
        eventFilter = new EventTypeFilteringManager(eventTypesToFilter, eventFilterType);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog is blocking: it is indeterminate and cannot be cancelled, and only
        // refreshSchedule dismisses it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.setMessage(getString(R.string.stage_loading_events));
        mDialog.show();

        if (savedInstanceState != null) {
            //dont let the dialog persist on screen rotate
            mDialog.dismiss();
        }

        setMinScrollHeight();
        // Header and about are bound right away, while the schedule waits for the data set.
        bindAllData();
        if (mStage != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_stage_detail), mStage.getName());
            // The key keeps each filter's data apart: for stage 7, an unfiltered request uses
            // "Stage7", while a filtered one appends the filter's id list string to that.
            if (!eventFilter.isFiltering()) {
                ModelCore.getCore().requestDataSet("Stage" + mStage.getId(), this);
            } else {
                ModelCore.getCore().requestDataSet("Stage" + mStage.getId() + eventFilter.getIdListString(), this);
            }
        }
    }

    @Override
    public void onPause() {
        // Passes the pause on to the current adapter.
        if (mAdapter != null) {
            mAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (detailText != null) {
            detailText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void process(DataSet dataSet, Object callbackData) {

    }

    /**
     * Implemented by the host activity; this fragment calls displayArtistDetails from schedule
     * rows.
     */
    public interface Callback {
        void displayArtistDetails(long artistId, long eventId);

        void onClickTickets(String eventUrl);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The spinner menu is inflated before the superclass adds its own items.
        setupDaysSpinner(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Fills the action-bar spinner with the days that have events at this stage, behind an "all
     * days" row at position 0.
     */
    public void setupDaysSpinner(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.spinner_menu, menu);

        if (mStage != null) {
            mDays = ScheduleDay.getDaysWithEventsAtStage(mStage.getId());
        } else {
            mDays = null;
        }

        final DaysAdapter daysAdapter = new DaysAdapter(getActivity(), mDays);
        daysAdapter.setHasAllDays(true);
        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));
        ViewUtils.setSpinnerColor(spinner, getResources());

        spinner.setAdapter(daysAdapter);
        // The selection listener is attached in a posted runnable, after the current pass on the
        // UI thread rather than together with the adapter.
        spinner.post(new Runnable() {
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        daysAdapter.onDaySelected(position);
                        //if selected all days
                        if (daysAdapter.hasAllDays() && position == 0 && mStage != null && mAdapter != null) {
                            mAdapter.filter(mStage.getId(), null, null);

                            refreshSchedule();
                        } else {
                            // Any other row is a ScheduleDay, used as both start and end, so
                            // picking the row at position 2 shows only that one day's events.
                            ScheduleDay scheduleDay = (ScheduleDay) parent.getItemAtPosition(position);
                            if (mAdapter != null && mStage != null) {
                                mAdapter.filter(mStage.getId(), scheduleDay, scheduleDay);
                                refreshSchedule();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The map menu item goes to onClickMap; other items go to the superclass.
        if (item.getItemId() == R.id.menu_map) {
            onClickMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canShare() {
        // Sharing is controlled by the active app preferences.
        return PreferencesFactory.getActiveAppPreferences().isStageSharingEnabled();
    }

    @Override
    public boolean canLike() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A tap on the read-more container reports whether the about text is empty.
        if (viewId == R.id.artist_detail_about_read_container) {
            onClickReadMore(aboutIsEmpty);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onClickMap() {
        // Chooses a map from the active map configurations, depending on whether filtered GPS maps
        // are enabled.
        List<MapConfiguration> mapConfigs = MapConfiguration.LOADER.loadAllActive();

        boolean hasFilteredGPSMap = PreferencesFactory.getActiveMapPreferences().hasFilteredGPSMap();
        boolean isStageInMap;
        // In filtered mode, the first map whose stage id list contains this stage is opened. If no
        // map lists the stage, nothing happens.
        if (hasFilteredGPSMap) {
            for (MapConfiguration map : mapConfigs) {
                isStageInMap = false;
                String stageIds = map.getStageIds();
                if (stageIds != null) {
                    List<Long> combatStageIds = Utils.convertStringToLongArrayList(stageIds);
                    if (combatStageIds.contains(mStage.getId())) {
                        isStageInMap = true;
                    }
                }
                if (isStageInMap) {
                    // jump straight into the map
                    startMapActivity(map.getId());
                    break;
                }
            }
        } else {
            //grab GPS (or ProFest)/ProPath map
            MapConfiguration gpsMap = null;
            // Otherwise, the first map of type ProFest or ProPath is opened. If there is none, the
            // tap does nothing.
            for (MapConfiguration map : mapConfigs) {
                if (map.getConfigurationType() == MapConfiguration.ConfigurationType.ProFest || map.getConfigurationType() == MapConfiguration.ConfigurationType.ProPath) {
                    gpsMap = map;
                    break;
                }
            }

            if (gpsMap != null) {
                startMapActivity(gpsMap.getId());
            }
        }
    }

    /**
     * Opens MapTabActivity with this stage as the model to locate and the chosen map's id.
     */
    private void startMapActivity(long mapId) {
        Intent mapIntent = new Intent();
        mapIntent.setClass(getContext(), MapTabActivity.class);
        mapIntent.putExtra("ModelType", "Stage");
        mapIntent.putExtra("ModelId", mStage.getId());
        mapIntent.putExtra("show_location", true);
        mapIntent.putExtra("map_id", mapId);
        getActivity().startActivity(mapIntent);
    }

    /**
     * The schedule tab is always added; the about tab is added only when the bio is not empty.
     * Tabs are ordered by their preference sort order before their names reach setupProfileTabs.
     */
    public void setTabs(Stage stage) {
        ArrayList<TabDataSet> mTabDatas = new ArrayList<TabDataSet>();
        mTabDatas.add(new TabDataSet(1, mProfileSchedule, getSortOrder(AppPreferences.ProfileTab.STAGE_SCHEDULE)));

        if (stage.getBio() != null && !stage.getBio().equalsIgnoreCase("")) {
            mTabDatas.add(new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.STAGE_ABOUT)));
        }

        sortTabs(mTabDatas);

        ArrayList<String> tabNames = new ArrayList<String>();

        for (TabDataSet tabData : mTabDatas) {
            tabNames.add(tabData.name);
        }

        setupProfileTabs(tabNames);
    }

    /**
     * Header first, then the about section.
     */
    protected void bindAllData() {
        bindHeaderData();
        bindAboutData();
    }

    protected void bindHeaderData() {
        if (mStage != null) {
            setupHeaderTitle(mStage.getName());

            // The map link appears only when the stage's coordinates are valid and a GPS or
            // filtered GPS map exists, matching the two branches of onClickMap.
            if (mStage.getCoordinates(mStageAddress).areValid() && (ModelQueries.hasGpsMap() || PreferencesFactory.getActiveMapPreferences().hasFilteredGPSMap())) {
                setupHeaderLocation(getString(R.string.see_on_map), true);
            }

            // The default header background is used as the placeholder while the stage's big image
            // loads.
            ImageLoader.loadImageWithPlaceholder(getActivity(), mStage.getBigImageUrl(), getProfileImageView(), R.drawable.profile_default_header_bg);
        }
    }

    /**
     * Inflates a detached about layout, fills it through AboutViewHolder, and hands it to
     * addAboutItem.
     */
    protected void bindAboutData() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.profile_detail_about, null);

        AboutViewHolder mViewHolder = new AboutViewHolder(root);
        String bio = null;

        // Initialize stage bio/dj set
        if (mStage != null) {
            bio = mStage.getBio();
        }
        // A null, empty or single-space bio shows the no-description string, and aboutIsEmpty
        // stays true.
        if (bio == null || bio.equals("") || bio.equals(" ")) {
            mViewHolder.webviewSel.loadData(getString(R.string.profile_no_description), "text/html", null);
        } else {
            // Inline white font tags become black before the HTML is escaped and loaded.
            bio = bio.replace("<font color=\"white\">", "<font color=\"black\">");
            bio = Utils.escapeHtmlContent(bio);
            // The text gets an XML declaration prefix and is loaded as UTF-8 HTML.
            bio = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + bio;
            mViewHolder.webviewSel.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
            aboutIsEmpty = false;
        }

        //-- Hide the socials initially
        mViewHolder.twitterLayout.setVisibility(View.GONE);
        mViewHolder.soundcloudLayout.setVisibility(View.GONE);
        mViewHolder.videoLayout.setVisibility(View.GONE);
        mViewHolder.facebookLayout.setVisibility(View.GONE);
        mViewHolder.websiteLayout.setVisibility(View.GONE);
        mViewHolder.instagramLayout.setVisibility(View.GONE);

        //-- Address

        if (mStageAddress != null && mStageAddress.getAddress1() != null && !mStageAddress.getAddress1().isEmpty()) {
            mViewHolder.addressLayout.setVisibility(View.VISIBLE);
            String stageAddress = "";
            stageAddress += mStageAddress.getAddress1() == null ? "" : mStageAddress.getAddress1();
            stageAddress += mStageAddress.getAddress2() == null ? "" : ", " + mStageAddress.getAddress2();
            stageAddress += mStageAddress.getAddress3() == null ? "" : ", " + mStageAddress.getAddress3();
            stageAddress += "\n" + mStageAddress.getCity();
            stageAddress += ", " + mStageAddress.getStateAbbr();
            stageAddress += " " + mStageAddress.getZip();
            mViewHolder.addressText.setText(stageAddress);
            mViewHolder.addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the address uses the stage's own coordinates and name, not the text
                    // shown.
                    LatLng latLong = mStage.getLatLng();
                    double latitude = latLong.latitude;
                    double longitude = latLong.longitude;
                    onClickAddress(mStage.getName(), latitude, longitude);
                }
            });
        }

        //--- Read More -----
        if (aboutIsEmpty) {
            mViewHolder.emptyLayout.setVisibility(View.VISIBLE);
        }

        // Routes taps on the read-more container to this fragment's onClick.
        registerForClickListener(this, root, R.id.artist_detail_about_read_container);
        setupAboutDescription(mViewHolder);

        addAboutItem(root);
        root.invalidate();
    }

    @Override
    public DataSet load() {
        final Database db = DatabaseFactory.getAppDatabase();

        List<Long> eventIds = null;
        if (mStage != null) {
            if (!eventFilter.isFiltering()) {
                eventIds = ModelQueries.getEventsByStage(db, mStage.getId());
            } else if (eventFilter.isIncluding()) {
                eventIds = ModelQueries.getEventsByStageAndWithType(db, mStage.getId(), eventFilter.getIdListString());
            } else {
                eventIds = ModelQueries.getEventsByStageAndNotWithType(db, mStage.getId(), eventFilter.getIdListString());
            }
        }

        return EventsDataSet.makeWithEventIds(eventIds, db);
    }

    @Override
    public DataSet reload(DataSet current) {
        if (current == null) {
            return load();
        }

        return current;
    }

    @Override
    public void onReady(DataSet preload) {
        // The data can arrive after the fragment has left its activity; the UI is not touched
        // then.
        if (getActivity() == null) return;

        final EventsDataSet dataSet = (EventsDataSet) preload;
        // The old adapter is paused before it is replaced.
        if (mAdapter != null) mAdapter.onPause();

        mAdapter = new EventsAdapter(dataSet);
        mAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long eventId, long artistId) {
                // Tour mode opens the tour event screen; otherwise the artist screen gets the same
                // event filter so it can apply it.
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                    Intent eventIntent = TourEventDetailActivity.createEventIntent(
                            getActivity(), artistId, eventId);
                    startActivity(eventIntent);
                } else {
                    Intent eventIntent = ArtistDetailActivity.createEventIntent(
                            getActivity(), artistId, eventId, eventFilter.getEventTypeIds(), eventFilter.getEventFilterType());
                    startActivity(eventIntent);
                }
            }
        });
        mAdapter.notifyDataSetChanged();
        mAdapter.onResume();

        if (this.mStage != null) {
            setTabs(mStage);
        }
        // The opening tab comes from an integer resource.
        chooseTab(getResources().getInteger(R.integer.AP_STAGE_DETAIL_OPENING_TAB));
        refreshSchedule();
    }

    /**
     * Rebuilds the whole schedule from the adapter's views, adding day and time headers between
     * rows. It needs mAdapter to be non-null; it is called only from onReady and from the spinner
     * handler, which checks first.
     */
    private void refreshSchedule() {
        getScheduleLayout().removeAllViews();

        EventDaySeparatorFactory dayFactory = new EventDaySeparatorFactory(getActivity());
        EventTimeSeparatorFactory timeFactory = new EventTimeSeparatorFactory(getActivity());

        if (mAdapter.getData().eventList.size() != 0) {
            Event previous = null;
            for (int i = 0, count = mAdapter.getData().eventList.size(); i < count; i++) {
                Event event = mAdapter.getItem(i);
                View item = mAdapter.getView(i, null, getScheduleLayout());
                // The tag holds the row's item id, read back in the click handler as the event id.
                item.setTag(Long.valueOf(mAdapter.getItemId(i)));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long eventId = (Long) v.getTag();
                        // The artist is looked up in the database when the row is clicked, not
                        // when it is built.
                        long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId);
                        mCallback.displayArtistDetails(artistId, eventId);
                    }
                });
                // A new day gets a day header, then a time header if one is needed; within the
                // same day, only a time header can appear.
                if (dayFactory.needsSeparator(previous, event)) {
                    addScheduleItem(dayFactory.makeSeparator(event, null));

                    if (timeFactory.needsSeparator(previous, event)) {
                        addScheduleItem(timeFactory.makeSeparator(event, null));
                    }
                } else if (timeFactory.needsSeparator(previous, event)) {
                    addScheduleItem(timeFactory.makeSeparator(event, null));
                }

                addScheduleItem(item);
                previous = event;
            }
        } else {
            // Right after removeAllViews the layout has no children, so the empty view is added
            // whenever there are no events.
            if (getScheduleLayout().getChildCount() == 0) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View emptyView = inflater.inflate(R.layout.profile_detail_empty, null);
                addScheduleItem(emptyView);
            }
        }

        // Every rebuild ends by dismissing the loading dialog shown in onViewCreated.
        mDialog.dismiss();
    }

    @Override
    public void onClickShare() {
        Share share = new Share();
        // The share operation's disposable is kept in the inherited compositeDisposable.
        compositeDisposable.add(share.shareModel(getContext(), mStage));
        AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_stage_sharing),
                getString(R.string.analytics_action_native_share), mStage.getName());
    }

    @Override
    public String getAnalyticModelName() {
        return "Stage";
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Automatic tracking is off; the screen view is tracked by hand in onViewCreated, with the
        // stage's name.
        return false;
    }
}
