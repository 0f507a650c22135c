/*
 * Shows an artist's profile screen: a header with image, title, likes and stage location, an About
 * tab built from event show info or the artist bio plus social links, and a Schedule tab listing
 * the artist's events. onViewCreated reads the arguments and asks ModelCore for a data set keyed
 * by the artist id, passing this fragment as the loader. load() fetches the artist, the stage map
 * and the events, either the one requested event or all of the artist's events, filtered by event
 * type and sorted by start. onReady stores the result in mData and runs bindData, which fills the
 * header, About and Schedule views in that order. Most clicks are forwarded to the host activity
 * through Callback after analytics are recorded, and schedule-row subscriptions are held in
 * disposables until onDestroy.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Extends ProfileFragment, whose header, tab and layout helpers (setupHeaderTitle,
 * setupProfileTabs, addScheduleItem, getScheduleLayout and others) are called here, and also acts
 * as its own DataSet loader, so load() and onReady both run against this instance's fields.
 */
public class ArtistDetailFragment extends ProfileFragment implements DataSet.DataSetLoader {

    // Fragment constants
    private static final String TAG = ArtistDetailFragment.class.getSimpleName();
    /**
     * Bundle key for the artist id. onViewCreated reads it and closes the host activity when the
     * value equals NO_ID.
     */
    public static final String ARG_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    /**
     * Bundle key for an optional event id. When it is set, load() fetches only that event and the
     * schedule opens in single-event mode.
     */
    public static final String ARG_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    public static final String EXTRA_ALERT_EVENT_ID = "alert_event_id";
    // State instance variables
    protected final long NO_ID = -1;
    // Data variables
    protected Artist mArtist;
    /**
     * Holds NO_ID until onViewCreated reads the arguments. load() then uses it to fetch the artist
     * and the artist's event ids.
     */
    protected long mArtistRequestId = NO_ID;
    /**
     * Reset to NO_ID when the requested event fails to load. It is also overwritten with a row's
     * event id whenever that row's alert button is tapped, and getEventId returns whatever value
     * it holds at that moment.
     */
    protected long mSpecificEventRequestId = NO_ID;
    /**
     * The requested event, or null for the artist-wide view. When set, it drives the header title,
     * the stage location footer, the About text and single-event schedule mode.
     */
    protected Event mEvent;
    /**
     * Assigned in onReady. bindData reads it without a null check, and onClickLike does nothing
     * while it is null.
     */
    protected ArtistDetailDataSet mData;
    /**
     * The host activity cast in onAttach. Every social, stage, event type, event, participants,
     * review, ticket and registration click reaches the host through it.
     */
    protected Callback mCallback;
    /**
     * Built in onViewCreated from the filter arguments. load() asks it for each event whether
     * filtering is on and whether the event's type is included.
     */
    private EventTypeFilteringManager eventTypeFilteringManager;
    /**
     * A colour string for one event type at a time. A null or empty value means no type colour,
     * and the hideEventTypeColor preference also suppresses its use even when it is set.
     */
    protected String eventTypeColor;
    /**
     * Starts true and is cleared by bindAboutData as soon as it finds description text or a link
     * that clears it. onClick hands the current value to onClickReadMore.
     */
    private boolean aboutEmpty = true;

    /**
     * Created in onViewCreated and disposed in onDestroy. It holds the click subscriptions that
     * bindScheduleItemData builds for schedule buttons.
     */
    private CompositeDisposable disposables;

    /**
     * Packs the artist id, the event id, the type ids and the filter type into the arguments
     * bundle. Pass -1, the value of NO_ID, as eventID to get the artist-wide view. typeIds and
     * filterType are handed unchanged to EventTypeFilteringManager in onViewCreated.
     */
    public static ArtistDetailFragment newInstance(long artistID, long eventID, long[] typeIds, String filterType) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle b = new Bundle();
        b.putLong(ARG_OPEN_ARTIST_REQUEST, artistID);
        b.putLong(ARG_SPECIFIC_EVENT_REQUEST, eventID);
        b.putLongArray("event_type_filter_ids", typeIds);
        b.putString("event_filter_type", filterType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Stores the host activity as the Callback through castActivity, so the callback exists before
     * any view click can use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public String getAnalyticModelName() {
        return "Artist";
    }

    /**
     * Automatic tracking is off. bindHeaderData records the screen view itself once the artist
     * name is known from the loaded data.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh container is made each time the view is created, because schedule rows add their
        // click subscriptions to it while binding.
        disposables = new CompositeDisposable();

        long[] typeIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        // The filter arguments come from the keys written by newInstance and are wrapped once here
        // for load() to use.
        eventTypeFilteringManager = new EventTypeFilteringManager(typeIds, filterType);

        mArtistRequestId = BundleChecker.getExtraOrThrow(ARG_OPEN_ARTIST_REQUEST, Long.class, getArguments());

        // An artist id equal to NO_ID leaves nothing to show, so the host activity is finished
        // instead of requesting data.
        if (mArtistRequestId != NO_ID) {
            // The key joins the fixed prefix and the id, for example ArtistDetail42 for artist 42.
            // This fragment is passed as the DataSetLoader that builds the data set and receives
            // it.
            ModelCore.getCore().requestDataSet("ArtistDetail" + mArtistRequestId, this);
        } else {
            getActivity().finish();
        }

        // NO_ID is passed as the fallback, so a bundle without an event id keeps the artist-wide
        // view.
        mSpecificEventRequestId = BundleChecker.getExtra(ARG_SPECIFIC_EVENT_REQUEST, NO_ID, getArguments());

        // The event is loaded here as well as in load(), so the header and flags can use it early.
        // mEvent.getShowInfo() below runs only when the event loaded; on failure the id is reset.
        if (mSpecificEventRequestId != NO_ID) {
            try {
                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);

                // isEventRequest is inherited state. Once it is true, bindData shows the one-event
                // schedule and each row hides its event details link.
                isEventRequest = true;

                new StringBuilder("Event requested has show info text: ").append(mEvent.getShowInfo());
            } catch (Exception e) {
                e.printStackTrace();
                mSpecificEventRequestId = NO_ID;
            }
        }

        // Crash reports then record which artist and which event were open when the screen was
        // created.
        Crashlytics.log("ArtistId: " + mArtistRequestId);
        Crashlytics.log("EventId: " + mSpecificEventRequestId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor item is inflated only when the active app preferences enable it, and the
        // superclass adds its own items afterwards.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean canLike() {
        // Whether liking is offered is a global preference, not a setting of each artist.
        return PreferencesFactory.getActiveAppPreferences().hasLikesEnabled();
    }

    @Override
    public boolean canShare() {
        return PreferencesFactory.getActiveAppPreferences().isArtistSharingEnabled();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Each container's tag carries the payload set during binding: a
        // handle or URL string for social links and tickets, and a Long id for stage, event type,
        // event, participants and reviews. A tag of the wrong type throws ClassCastException.
        final int id = view.getId();

        if (id == R.id.artist_detail_about_read_container) {
            onClickReadMore(aboutEmpty);
        } else if (id == R.id.artist_detail_about_soundcloud_container) {
            // mArtist is already set when any About container exists, because bindHeaderData runs
            // before bindAboutData. The platform label becomes the analytics value and the tag
            // goes to the host.
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Soundcloud");

            mCallback.onClickSoundCloud((String) view.getTag());
        } else if (id == R.id.artist_detail_about_spotify_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Spotify");

            mCallback.onClickSpotify((String) view.getTag());
        } else if (id == R.id.artist_detail_about_instagram_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Instagram");

            mCallback.onClickInstagram((String) view.getTag());
        } else if (id == R.id.artist_detail_about_video_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Video");

            mCallback.onClickVideo((String) view.getTag());
        } else if (id == R.id.artist_detail_about_twitter_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Twitter");

            mCallback.onClickTwitter((String) view.getTag());
        } else if (id == R.id.artist_detail_about_website_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Website");

            mCallback.onClickWebsite((String) view.getTag());
        } else if (id == R.id.artist_detail_about_facebook_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Facebook");

            mCallback.onClickFacebook((String) view.getTag());
        } else if (id == R.id.artist_detail_schedule_stage_container) {
            mCallback.onClickStage((Long) view.getTag());
        } else if (id == R.id.artist_detail_schedule_event_type_container) {
            mCallback.onClickEventType((Long) view.getTag());
        } else if (id == R.id.artist_detail_event_details_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_artist_schedule),
                    getString(R.string.analytics_action_event_details),
                    mArtist.getName());

            // The event id comes from the row tag and is passed together with the artist id, so
            // the host knows which artist the event was opened from.
            mCallback.onClickEvent((Long) view.getTag(), mArtist.getId());
        } else if (id == R.id.artist_detail_schedule_multi_container) {
            // -1 marks a missing tag. A null tag throws on unboxing, the empty catch swallows
            // that, and the toast is shown instead of opening the participants list.
            long eventId = -1;
            try {
                eventId = (Long)view.getTag();
            } catch (Exception e) {

            }

            if (eventId != -1) {
                mCallback.onClickParticipants(eventId);
            } else {
                Toast.makeText(getActivity(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.artist_detail_schedule_reviews_container) {
            mCallback.onClickReviews((Long) view.getTag());
        } else if (id == R.id.artist_detail_schedule_tickets_container) {
            // Without a deep-link preference, the tickets URL goes to the host activity. With one,
            // the preference value is treated as a package name.
            if (!PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink()) {
                mCallback.onClickTickets((String) view.getTag());
            } else {  // Open the tickets URL if the ticketing app is installed, else its store page
                String DEEPLINK = PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();
                String TICKETING_URL = (String) view.getTag();
                Context context = ContextHelper.getApplicationContext();
                // If the package is installed, the tickets URL is opened as a plain VIEW intent.
                // Otherwise the store page for that package is opened.
                Boolean appInstalled = isPackageInstalled(DEEPLINK, context);

                if(appInstalled) {
                    Intent appLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TICKETING_URL));
                    view.getContext().startActivity(appLaunchIntent);
                } else {
                    Intent openTickets = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + DEEPLINK));
                    view.getContext().startActivity(openTickets);
                }
            }
        } else if (id == R.id.artist_detail_schedule_write_review_container) {
            mCallback.onClickWriteReview((Long) view.getTag());
        } else {
            // Any id not matched above, including the schedule add button registered in
            // createScheduleView, falls through to ProfileFragment's handler.
            super.onClick(view);
        }
    }

    /**
     * Returns true when the package manager knows the package. getPackageInfo throws
     * NameNotFoundException for an unknown name, and that exception becomes false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Schedule is always added. About is added only when the event or the artist has something to
     * show. sortTabs then orders the list by each tab's configured sort order, and only the names
     * reach setupProfileTabs.
     */
    public void setTabs(Artist mArtist) {

        ArrayList<TabDataSet> tabs = new ArrayList<TabDataSet>();
        tabs.add(new TabDataSet(1, mProfileSchedule,
                getSortOrder(AppPreferences.ProfileTab.ARTIST_SCHEDULE)));

        if (eventHasAboutSection(mEvent) || artistHasAboutSection(mArtist)){
            // only show when there is data
            tabs.add(new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.ARTIST_ABOUT)));
        }

        sortTabs(tabs);

        ArrayList<String> tabNames = new ArrayList<String>();
        for (TabDataSet tab : tabs) {
            tabNames.add(tab.name);
        }

        setupProfileTabs(tabNames);
    }

    /**
     * Returns false for a null event, null show info or an empty string. A show info of a single
     * space still counts as content here.
     */
    protected boolean eventHasAboutSection(Event mEvent) {
        return mEvent != null && mEvent.getShowInfo() != null && !mEvent.getShowInfo().equals("");
    }

    /**
     * Expects a non-null artist. A bio counts only when it is non-null and non-empty. Without a
     * bio, any one of website, Twitter, Facebook, SoundCloud, Spotify or video is enough to return
     * true.
     */
    protected boolean artistHasAboutSection(Artist artist) {
        return (artist.getBio() != null && !artist.getBio().equals("")) || artist.hasWebsite() || artist.hasTwitter() || artist.hasFacebook() || artist.hasSoundcloud() || artist.hasSpotify() || artist.hasVideo();
    }

    @Override
    public void onClickLike() {
        // Does nothing until both the data set and the artist have been bound by bindHeaderData.
        if (mData != null && mArtist != null) {
            trackArtistLike(mData.artist.getId());

            final ArtistLike mArtistLike = new ArtistLike(mData.artist.getId());
            // toggleLike flips the stored like state for this artist id. The header is then
            // redrawn with the new state and with the like count as it was loaded, because the
            // count is not adjusted locally.
            mArtistLike.toggleLike();

            refreshHeader(mArtist.getLikes(), mArtistLike.isLiked());
        }
    }

    /**
     * The tag is the event id that bindScheduleItemData set on the button. A missing tag throws
     * when it is unboxed.
     */
    protected void onClickAdd(final View view) {
        final long tag = (Long) view.getTag();
        final ScheduledEvent scheduledEvent = new ScheduledEvent(tag);

        // With handleAddToScheduleInArtist on, a tap toggles in both directions and logs analytics
        // with 1 for added and 0 for removed. With it off, the button can only remove an event
        // that is already scheduled, and a tap on an unscheduled event changes nothing.
        if (PreferencesFactory.getGlobalPreferences().handleAddToScheduleInArtist()) {

            scheduledEvent.toggleScheduledEvent();

            // update the button colors and other stuff
            setScheduleBtnBackground(view, scheduledEvent);

            if (scheduledEvent.isScheduled()){
                AnalyticsManagerVersion4.trackEvent(getActivity().getApplicationContext(),
                        getString(R.string.analytics_category_artist_schedule),
                        getString(R.string.analytics_action_artist_schedule),
                        mArtist.getName(), 1L);
            } else {
                AnalyticsManagerVersion4.trackEvent(getActivity().getApplicationContext(),
                        getString(R.string.analytics_category_artist_schedule),
                        getString(R.string.analytics_action_artist_schedule),
                        mArtist.getName(), 0L);
            }

            FestImageView scheduleTxtImg = (FestImageView) (view.findViewById(R.id.artist_detail_schedule_add_img));
            scheduleTxtImg.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

            TextView scheduleTxt = (TextView) (view.findViewById(R.id.artist_detail_schedule_add_txt));
            scheduleTxt.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
        } else {
            // only remove an event that is already scheduled

            if (scheduledEvent.isScheduled()) {

                scheduledEvent.toggleScheduledEvent();

                // update the button colors and other stuff
                setScheduleBtnBackground(view, scheduledEvent);
                ((ImageView) view.findViewById(R.id.artist_detail_schedule_add_img)).setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
                ((TextView) view.findViewById(R.id.artist_detail_schedule_add_txt)).setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);

            }
        }

        // Runs in both branches, even when no toggle happened.
        trackScheduledEvent(tag);
    }

    /**
     * Order matters: bindHeaderData sets mArtist, and bindAboutData and the schedule rows read it
     * afterwards.
     */
    protected void bindData() {
        bindHeaderData();
        bindAboutData();
        bindScheduleListData(isEventRequest, false);
    }

    protected void bindHeaderData() {
        // Copies the artist from the loaded data set. Every later binding step and every click
        // handler reads mArtist, not mData.
        mArtist = mData.artist;

        if (mEvent != null) {
            setupHeaderTitle(mEvent.getName());
        } else {
            setupHeaderTitle(mArtist.getName());
        }

        ImageLoader.loadImageWithPlaceholder(
                getActivity(),
                mArtist.getBigImageUrl(),
                getProfileImageView(),
                R.drawable.profile_default_header_bg);

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_artist_detail), mArtist.getName());

        // Used only to read the stored liked state for the header.
        final ArtistLike mArtistLike = new ArtistLike(mArtist.getId());

        setTabs(mArtist);
        // The tab to open first comes from an integer resource, so it can differ between builds
        // without changing this code.
        chooseTab(getResources().getInteger(R.integer.AP_ARTIST_DETAIL_OPENING_TAB));
        setupHeaderLikes(mArtist.getLikes(), mArtistLike.isLiked());

        if (mEvent != null) {
            // Only an event request gets a location footer, and only when the event's stage id is
            // present in the stage map.
            Stage stage = mData.stageMap.get(mEvent.getStageId());

            if (stage != null) {
                LatLng stageGps = stage.getLatLng();
                boolean footerGpsValid = false;

                if (stageGps != null) {
                    // A coordinate of exactly 0 on either axis counts as no location. For example,
                    // (51.5, 0.0) is rejected and the footer is not made tappable.
                    if (stageGps.latitude != 0 && stageGps.longitude != 0) {
                        footerGpsValid = true;
                    }
                }

                String footerString = stage.getName();
                // A valid stage position is not enough on its own: the app must also have a GPS
                // map.
                footerGpsValid = footerGpsValid && ModelQueries.hasGpsMap();

                // An empty stage name with a usable location falls back to the see-on-map string.
                // Without a usable location, an empty name is still passed through, and only a
                // null name skips the footer entirely.
                if (footerGpsValid && (footerString == null || footerString.isEmpty())) {
                    footerString = getString(R.string.see_on_map);
                }

                if (footerString != null) {
                    setupHeaderLocation(footerString, footerGpsValid);
                }
            }
        }

        refreshHeader(mArtist.getLikes(), mArtistLike.isLiked());
    }

    @Override
    public void onClickMap() {
        // Reads mEvent's stage id, so it depends on an event request having loaded mEvent. The map
        // screen opens on that stage with its location shown.
        Intent intent = new Intent();
        intent.setClass(getContext(), MapTabActivity.class);
        intent.putExtra("ModelType", "Stage");
        intent.putExtra("ModelId", mEvent.getStageId());
        intent.putExtra("show_location", true);
        getActivity().startActivity(intent);
    }

    protected View createScheduleView() {
        // Inflates one schedule row and routes its containers to this fragment's onClick. It then
        // stores a ScheduleViewHolder as the row's tag, so bindScheduleListData can recover the
        // holder by child position.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_schedule, null);

        registerForClickListener(ArtistDetailFragment.this, view,
                R.id.artist_detail_schedule_add_btn,
                R.id.artist_detail_schedule_stage_container,
                R.id.artist_detail_schedule_multi_container,
                R.id.artist_detail_event_details_container,
                R.id.artist_detail_schedule_reviews_container,
                R.id.artist_detail_schedule_tickets_container,
                R.id.artist_detail_schedule_write_review_container,
                R.id.artist_detail_schedule_event_type_container
        );

        view.setTag(new ScheduleViewHolder(view));

        return view;
    }

    /**
     * Works in two modes. In one-off mode it clears the list, shows only mEvent, and adds a
     * view-more row when there are other events. In full mode it shows one row per event in
     * eventList, reusing existing rows when addToExistingList is true, and adds a view-less row
     * when an event was requested.
     */
    protected void bindScheduleListData(boolean isOneOffScheduleList, boolean addToExistingList) {
        final List<Event> eventList = mData.eventList;
        new StringBuilder("ARTISTDETAIL artist has ").append(eventList.size()).append(" events.");

        if (isOneOffScheduleList) {
            getScheduleLayout().removeAllViews();

            View view = createScheduleView();
            // A fresh holder is built over the same views that createScheduleView already wrapped
            // in the row's tag.
            bindScheduleItemData(mEvent, new ScheduleViewHolder(view));
            addScheduleItem(view);

            // New view more
            if (eventList.size() > 1 && !mEvent.isMultiArtist()) {
                // The view-more row appears only when eventList holds more than one event and
                // mEvent is not multi-artist. Tapping it rebuilds the list in full mode.
                View viewMore = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getScheduleLayout().removeAllViews();
                        bindScheduleListData(false, false);
                    }
                });

                final String prefixViewMore = getString(R.string.artist_detail_view);
                final String sizeText;

                // The count leaves out the event already shown. With 2 events the text reads 1
                // other event, in singular form; with 5 events it reads 4 other events.
                if (eventList.size() == 2) {
                    sizeText = prefixViewMore + " " + 1 + " " + getString(R.string.artist_detail_other_event);
                } else {
                    sizeText = prefixViewMore + " " + (eventList.size() - 1) + " " + getString(R.string.artist_detail_other_events);
                }

                ((TextView) viewMore.findViewById(R.id.artist_detail_view_more_text)).setText(sizeText);

                addScheduleItem(viewMore);
            }
        } else {
            if (eventList.size() != 0) {
                // Unless rows are reused, one empty row per event is added first, so child i holds
                // the holder for event i. With addToExistingList, the existing children must
                // already line up one to one with eventList.
                if (!addToExistingList) {
                    for (int i = 0; i < eventList.size(); i++) {
                        addScheduleItem(createScheduleView());
                    }
                }

                for (int i = 0; i < eventList.size(); i++) {
                    // getChildAt(i) assumes that the schedule layout holds nothing before the
                    // event rows.
                    ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) getScheduleLayout().getChildAt(i).getTag();

                    // An event with stage id 0 keeps its row unbound, and that row is still added
                    // and left with the layout's default content.
                    if (eventList.get(i).getStageId() != 0) {
                        bindScheduleItemData(eventList.get(i), scheduleViewHolder);
                    }
                }

                if (mEvent != null && eventList.size() > 1) {
                    // The view-less row returns to single-event mode. It is added only when an
                    // event was requested and there is more than one event.
                    View viewMore = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                    viewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getScheduleLayout().removeAllViews();
                            bindScheduleListData(true, false);
                        }
                    });

                    final String sizeText = getString(R.string.artist_detail_view_less);

                    ((TextView) viewMore.findViewById(R.id.artist_detail_view_more_text)).setText(sizeText);

                    addScheduleItem(viewMore);
                }
            } else if (getScheduleLayout().getChildCount() == 0) {
                // With no events, the empty placeholder is added only if the layout has no
                // children, so a layout that already has content is left as it is.
                addScheduleItem(LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_empty, null));
            }
        }
    }

    /**
     * Fills one row from an event: event type colour and label, title, schedule button, alert,
     * time and day, participants, tickets, alert message, registration, stage and reviews. Several
     * app preferences are read on each call, so each row reflects the preferences as they stand
     * when it is bound.
     */
    protected void bindScheduleItemData(final Event event, final ScheduleViewHolder holder) {
        new StringBuilder("Binding item data for event with id = ").append(event.getId());

        if (holder == null || event == null) {
            throw new NullPointerException("Null item holder not allowed");
        }

        // Captured once so the alert button, the review tags and the ScheduledEvent all use the
        // same id.
        final long eventId = event.getId();

        Database db = DatabaseFactory.getAppDatabase();
        //Set the event type color and click action, only if event type exists for event
        eventTypeColor = ModelQueries.getEventTypeColor(db, event.getEventTypeId());
        // Color.parseColor throws on a malformed string, so a colour it cannot read counts as no
        // colour. This field also drives setScheduleBtnBackground and the rating tint for the row
        // bound last.
        try {
            if (eventTypeColor != null && !eventTypeColor.isEmpty()) Color.parseColor(eventTypeColor);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            eventTypeColor = null;
        }
        // A type colour is applied only when it survived the parse check and the preferences do
        // not hide type colours. The text, the dot, the side bar and the container tag are then
        // set together.
        if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
            holder.type.setTextColor(Color.parseColor(eventTypeColor));
            holder.type.setText(ModelQueries.getEventTypeName(db, (event.getEventTypeId())));
            // Takes the left compound drawable as the coloured dot, so the type label's layout
            // must define one in that position.
            Drawable dot = holder.type.getCompoundDrawables()[0];
            dot.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            holder.type.setCompoundDrawables(dot, null, null, null);
            holder.sideColor.setBackgroundColor(Color.parseColor(eventTypeColor));
            holder.eventTypeLayout.setTag(event.getEventTypeId());
        } else {
            // With no usable colour, the event type container is hidden and the side colour bar is
            // made invisible. INVISIBLE rather than GONE keeps the bar's space in the layout.
            if (holder.eventTypeLayout != null) {
                holder.eventTypeLayout.setVisibility(View.GONE);
            }
            if (holder.sideColor != null) {
                holder.sideColor.setVisibility(View.INVISIBLE);
            }
        }
        holder.eventTypeLayout.setTag(event.getEventTypeId());

        // Under an event request, the row hides its event details link. Otherwise, the link's tag
        // carries the event id that onClick forwards to the host.
        if (isEventRequest) {
            holder.eventLayout.setVisibility(View.GONE);
        } else {
            holder.eventLayout.setTag(event.getId());

            // The plain title is written only when the multi-performer cell is disabled. With that
            // cell enabled, the participants area shows the event instead.
            if (!PreferencesFactory.getActiveAppPreferences().getMultiPerformerEventCellEnabled()) {
                holder.event.setText(event.getTitle());
            }
        }

        final ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);

        // A preference can remove My Schedule entirely, and in that case the button is hidden and
        // gets no click handling.
        if (PreferencesFactory.getActiveAppPreferences().getShouldRemoveMySchedule()) {
            holder.schedule.setVisibility(View.GONE);
        } else {
            holder.schedule.setTag(event.getId());
            // When the user is logged into sync and a network is present, taps run through Rx.
            // Each tap runs onClickAdd on the main thread. The first result posts a sync at once,
            // and later taps are debounced to one post after one second of quiet. For example,
            // three taps within half a second post once immediately and once a second after the
            // third tap. The sync post and its response handling run on a new thread.
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() && Utils.hasNetwork(getContext())) {
                Disposable disposable = RxView.clicks(holder.schedule)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(o -> onScheduleClicked(holder))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.newThread())
                        .publish(o -> o.take(1L)
                                .concatWith(
                                        o.debounce(1L, TimeUnit.SECONDS)))
                        .flatMap(o -> postScheduleSync())
                        .subscribe(response -> ScheduleUtils.handleSyncResponse(response), Throwable::printStackTrace);
                disposables.add(disposable);
            }else {
                // Without sync or network, a tap only toggles the local schedule through
                // onClickAdd, and nothing is posted.
                holder.schedule.setOnClickListener(this::onClickAdd);
            }
        }

        holder.alert.setTag(eventId);
        holder.alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the tapped event as the current specific event id, which getEventId then
                // reports. The alert callback refreshes the label with the id it is given.
                mSpecificEventRequestId = (long) view.getTag();

                Alert alert = new Alert(getActivity());
                alert.setAlert(event, mArtist, new Alert.OnAlertSetCallback() {
                    @Override
                    public void onAlertSet(long eventId) {
                        refreshAlertText(holder.alertText, eventId);
                    }
                });
            }
        });

        // Sets the initial label from any stored alert, so a row reflects alerts set earlier.
        refreshAlertText(holder.alertText, event.getId());

        // When TBD events are enabled, every row shows the TBD text in place of times, whatever
        // the event's start and end.
        if (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled()) {
            // TBD is only output time of event

            holder.time.setText(R.string.tbd);
        } else if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            // An end of 0 means there is no end time, so only the start is shown instead of a
            // start and end range.
            if (event.getEnd() == 0) {
                //if no end time
                holder.time.setText(Utils.getHhMmXM(event.getStart()));
            } else {
                holder.time.setText(Utils.getHhMmXM(event.getStart()) + " - " + Utils.getHhMmXM(event.getEnd()));
            }
        } else {
            if (event.getEnd() == 0) {
                //if no end time
                holder.time.setText(Utils.getHhMm(event.getStart()));
            } else {
                holder.time.setText(Utils.getHhMm(event.getStart()) + " - " + Utils.getHhMm(event.getEnd()));
            }
        }

        // A named schedule day replaces both the weekday and the date. Without a title, the
        // weekday is upper-cased with Locale.US, so the result does not depend on the device
        // language's casing rules.
        ScheduleDay scheduleDay = ScheduleDay.getScheduleDayForEvent(event.getStart(), event.getEnd());

        if (scheduleDay != null && scheduleDay.getTitle() != null && !scheduleDay.getTitle().isEmpty()) {
            holder.day.setText(scheduleDay.getTitle());
            holder.date.setVisibility(View.GONE);
        } else {
            holder.day.setText(Utils.getDayOfWeek(event.getStart()).toUpperCase(Locale.US));
            holder.date.setText(Utils.getDateFormat(event.getStart(), getString(R.string.artist_detail_event_day)));
        }

        // The participants area shows for a multi-artist event with at least one participant when
        // the multi-performer cell is enabled, and it always shows when mEvent is set. Full names
        // appear under an event request or when the preference asks for them; otherwise the
        // default text or the event title is used.
        if ((PreferencesFactory.getActiveAppPreferences().getMultiPerformerEventCellEnabled()
                && event.isMultiArtist()
                && Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), event).size() > 0)
                || mEvent != null) {
            holder.multiLayout.setVisibility(View.VISIBLE);
            holder.multiLayout.setTag(event.getId());

            if (isEventRequest || PreferencesFactory.getActiveAppPreferences().getAlwaysShowParticipantNames()) {
                holder.participants.setText(getParticipantsString(event));
            } else {
                holder.participants.setText(
                        PreferencesFactory.getActiveAppPreferences().shouldUseDefaultMultiArtistText() ?
                                getString(R.string.artist_detail_multi_artist_default_text) :
                                event.getTitle());
            }
        } else {
            holder.multiLayout.setVisibility(View.GONE);
        }

        // The literal string null is treated the same as a missing ticketing URL, and the tickets
        // row is hidden for it.
        if (event.getTicketingUrl() != null && !event.getTicketingUrl().equals("null")) {
            holder.ticketsLayout.setVisibility(View.VISIBLE);
            holder.ticketsLayout.setTag(event.getTicketingUrl());
        } else {
            holder.ticketsLayout.setVisibility(View.GONE);
        }

        // The alert message row shows only for a non-null, non-empty message.
        if (event.getAlertMessage() != null && !event.getAlertMessage().equals("")) {
            holder.eventAlertLayout.setVisibility(View.VISIBLE);
            holder.eventAlertText.setText(event.getAlertMessage());
        } else {
            holder.eventAlertLayout.setVisibility(View.GONE);
        }

        if (event.getRegistrationUrl() != null && !TextUtils.isEmpty(event.getRegistrationUrl())) {
            holder.registerLayout.setVisibility(View.VISIBLE);
        }

        // The registration row shows only for a non-empty URL, and its click passes that URL to
        // the host activity.
        boolean showRegister= event.getRegistrationUrl() != null
                && !TextUtils.isEmpty(event.getRegistrationUrl());

        holder.registerLayout.setVisibility(showRegister ? View.VISIBLE : View.GONE);
        if(showRegister) {
            holder.registerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onClickRegister(event.getRegistrationUrl());
                }
            });
        }

        // The stage tag is set first. A stage id missing from stageMap makes get return null, and
        // the resulting NullPointerException is caught so the stage row can be hidden.
        holder.stageLayout.setTag(event.getStageId());
        try {
            holder.stage.setText(mData.stageMap.get(event.getStageId()).getName());
        } catch (NullPointerException e) {
            new StringBuilder("NPE when setting stage text. EventId: ").append(event.getId());
            holder.stageLayout.setVisibility(View.GONE);
        }

        if (PreferencesFactory.getActiveAppPreferences().getEventReviewsEnabled()) {

            String reviewWord = getString(R.string.review_label);

            // The singular label is used only for exactly one review, so a count of 0 also takes
            // the plural.
            if (event.getReviewCount() != 1) {
                reviewWord = getString(R.string.reviews_label);
            }

            if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                // Rounds the average to the nearest whole star, so 3.5 becomes 4 and 3.4 becomes
                // 3.
                holder.rating.setRating((int) (event.getAvgRating() + 0.5), eventTypeColor);
            } else {
                holder.rating.setRating((int) (event.getAvgRating() + 0.5));
            }
            holder.ratingText.setText(event.getReviewCount() + " " + reviewWord);
            new StringBuilder().append(mArtist.getName()).append(" has ").append(event.getReviewCount()).append(" reviews");
            new StringBuilder().append(mArtist.getName()).append(" has a ").append(event.getAvgRating() + 0.5).append(" avg rating");

            // Both review containers carry the event id for the reviews and write-review
            // callbacks.
            holder.reviewLayout.setTag(eventId);
            holder.writeReviewLayout.setTag(eventId);
        } else {
            holder.reviewLayout.setVisibility(View.GONE);
        }

        // The tickets-remaining text is always hidden for rows built here.
        holder.tixRemainingTxt.setVisibility(View.GONE);

        // The button text, the icon and the background all start from the event's current
        // scheduled state.
        holder.scheduleTxt.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
        holder.scheduleImg.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
        setScheduleBtnBackground(holder.schedule, scheduledEvent);
    }

    /**
     * Bridges a tap into the Rx chain: it toggles the event through onClickAdd and emits one item
     * per tap for the publish and debounce step that follows.
     */
    final ObservableSource<Boolean> onScheduleClicked(ScheduleViewHolder holder) throws Exception {
        onClickAdd(holder.schedule);
        return Observable.just(true);
    }

    /**
     * Returns the sync post from ScheduleUtils as the observable that the flatMap in
     * bindScheduleItemData subscribes to.
     */
    final static ObservableSource<?> postScheduleSync() throws Exception {
        return ScheduleUtils.postSyncData();
    }

    /**
     * Looks up every view of one schedule row once. createScheduleView stores it as the row's tag,
     * and bindScheduleListData reads it back by position.
     */
    protected static class ScheduleViewHolder {

        public View holderView, schedule, sideColor;
        public RelativeLayout stageLayout, eventTypeLayout, eventLayout, registerLayout;
        public ImageView scheduleImg;
        public TextView type, time, stage, scheduleTxt, event, participants, day, date, ratingText, alertText, eventAlertText, tixRemainingTxt;
        public ViewGroup multiLayout, ticketsLayout, alert, eventAlertLayout, reviewLayout, writeReviewLayout;
        public RatingHolder rating;

        public ScheduleViewHolder(View view) {
            holderView = view;
            schedule = view.findViewById(R.id.artist_detail_schedule_add_btn);
            scheduleTxt = (TextView) view.findViewById(R.id.artist_detail_schedule_add_txt);
            scheduleImg = (ImageView) view.findViewById(R.id.artist_detail_schedule_add_img);
            time = (TextView) view.findViewById(R.id.artist_detail_schedule_time);
            stage = (TextView) view.findViewById(R.id.artist_detail_schedule_event_stage);
            stageLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_schedule_stage_container);
            event = (TextView) view.findViewById(R.id.artist_detail_event_details);
            eventLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_event_details_container);
            participants = (TextView) view.findViewById(R.id.artist_detail_schedule_multi_participants);
            multiLayout = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_multi_container);
            alert = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_alert_container);
            alertText = (TextView) view.findViewById(R.id.artist_detail_schedule_alert_text);
            ticketsLayout = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_tickets_container);
            day = (TextView) view.findViewById(R.id.artist_detail_schedule_day);
            date = (TextView) view.findViewById(R.id.artist_detail_schedule_date);
            eventAlertLayout = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_alert_message_container);
            eventAlertText = (TextView) view.findViewById(R.id.artist_detail_schedule_alert_message_txt);
            reviewLayout = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_reviews_container);
            writeReviewLayout = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_write_review_container);
            rating = (RatingHolder) view.findViewById(R.id.artist_detail_rating);
            ratingText = (TextView) view.findViewById(R.id.artist_detail_reviews);
            tixRemainingTxt = (TextView) view.findViewById(R.id.artist_detail_schedule_tickets_remaining);
            sideColor = view.findViewById(R.id.event_type_side_color);
            type = (TextView) view.findViewById(R.id.event_list_item_type);
            eventTypeLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_schedule_event_type_container);
            registerLayout = (RelativeLayout) view.findViewById(R.id.artist_detail_schedule_register_container);
        }
    }

    /**
     * Inflates and fills the About section. Text comes from the event's show info when it has any,
     * and otherwise from the artist bio. Each social link is shown only when present, with its
     * handle or URL stored as the container's tag for onClick.
     */
    protected void bindAboutData() {
        ProfileFragment.AboutViewHolder aboutViewHolder;

        LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);

        registerForClickListener(ArtistDetailFragment.this, root,
                R.id.artist_detail_about_read_container,
                R.id.artist_detail_about_soundcloud_container,
                R.id.artist_detail_about_instagram_container,
                R.id.artist_detail_about_spotify_container,
                R.id.artist_detail_about_video_container,
                R.id.artist_detail_about_twitter_container,
                R.id.artist_detail_about_website_container,
                R.id.artist_detail_about_facebook_container
        );

        aboutViewHolder = new AboutViewHolder(root);
        aboutViewHolder.readContainer.setOnClickListener(this);

        String bio = mArtist.getBio();

        if (eventHasAboutSection(mEvent)) {
            String infoToUse = mEvent.getShowInfo();

            // Show info of a single character is treated as no description, so the placeholder
            // text is loaded and aboutEmpty stays true.
            if (infoToUse != null && infoToUse.length() > 1) {

                // Only that exact white font tag is rewritten to black. Other spellings of the
                // same colour pass through unchanged.
                infoToUse = infoToUse.replace("<font color=\"white\">", "<font color=\"black\">");

                // The escaped text gets an XML declaration prepended and is loaded with a null
                // base URL and UTF-8 encoding.
                infoToUse = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + Utils.escapeHtmlContent(infoToUse);

                aboutViewHolder.webviewSel.loadDataWithBaseURL(null, infoToUse, "text/html", "UTF-8", null);

                aboutEmpty = false;
            } else {
                aboutViewHolder.webviewSel.loadData(getString(R.string.profile_no_description), "text/html", null);

                aboutEmpty = true;
            }
        } else if (bio != null && !bio.equals("") && !bio.equals(" ")) {

            bio = bio.replace("<font color=\"white\">", "<font color=\"black\">");

            bio = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + Utils.escapeHtmlContent(bio) + "</div>";

            // The bio path mirrors the show-info path but appends a closing div tag after the
            // escaped text.
            aboutViewHolder.webviewSel.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);

            aboutEmpty = false;
        } else {
            // Reached when the event has no usable show info and the bio is null, empty or exactly
            // one space. In that case the read-more container is hidden.
            aboutViewHolder.readContainer.setVisibility(View.GONE);
        }

        if (mArtist.hasTwitter()) {
            aboutViewHolder.twitterLayout.setTag(mArtist.getTwitter());
            // The tag keeps the bare handle for the host activity, and the label shows it with an
            // at sign in front.
            aboutViewHolder.twitterTxt.setText("@" + mArtist.getTwitter());
            aboutEmpty = false;
        } else {
            aboutViewHolder.twitterLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasSoundcloud()) {
            aboutViewHolder.soundcloudLayout.setTag(mArtist.getSoundcloud());
            aboutViewHolder.soundcloudTxt.setText(R.string.artist_profile_about_play_soundcloud_button);
            aboutEmpty = false;
        } else {
            aboutViewHolder.soundcloudLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasSpotify()) {
            aboutViewHolder.spotifyLayout.setTag(mArtist.getSpotify());
            aboutEmpty = false;
            aboutViewHolder.spotifyLayout.setVisibility(View.VISIBLE);
        } else {
            aboutViewHolder.spotifyLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasInstagram()) {
            aboutViewHolder.instagramLayout.setTag(mArtist.getInstagram());
            aboutEmpty = false;
        } else {
            aboutViewHolder.instagramLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasVideo()) {
            // The tag is a watch URL built from the artist's video id, not the bare id itself.
            aboutViewHolder.videoLayout.setTag("http://www.youtube.com/watch?v=" + mArtist.getVideo());
            aboutEmpty = false;
        } else {
            aboutViewHolder.videoLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasFacebook()) {
            aboutViewHolder.facebookLayout.setTag(mArtist.getFacebook());
            aboutViewHolder.facebookTxt.setText("Facebook");
        } else {
            aboutViewHolder.facebookLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasWebsite()) {
            aboutViewHolder.websiteLayout.setTag(mArtist.getWebsite());
            aboutEmpty = false;
        } else {
            aboutViewHolder.websiteLayout.setVisibility(View.GONE);
        }

        // The empty-state view is shown only when nothing above cleared aboutEmpty.
        if (aboutEmpty) {
            aboutViewHolder.emptyLayout.setVisibility(View.VISIBLE);
        }

        setupAboutDescription(aboutViewHolder);

        // The section is added only after setupAboutDescription has configured the holder.
        addAboutItem(root);

        // The layout height doesn't update unless we kick the layout to update
        root.invalidate();
    }

    /**
     * Joins participant names with a spaced pipe between them. For example, X, Y and Z give X | Y
     * | Z, and no participants give an empty string.
     */
    protected String getParticipantsString(Event event) {
        List<Artist> artists = Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), event);

        String artistString = "";
        for (int i = 0; i < artists.size(); i++) {
            artistString += artists.get(i).getName();
            if (i < artists.size() - 1) {
                artistString += " | ";
            }
        }
        return artistString;
    }

    @Override
    public void onReady(DataSet dataset) {
        // Ignores a result that arrives with no activity or with no data set, including the null
        // that load() returns when the artist fails to load.
        if (getActivity() == null || dataset == null) {
            return;
        }

        mData = (ArtistDetailDataSet) dataset;

        // The data set is stored before this check, so a fragment that is being removed keeps
        // mData but binds nothing.
        if (isRemoving()) {
            return;
        }

        bindData();

        // Runs after binding, so the minimum scroll height accounts for the filled sections.
        setMinScrollHeight();
    }

    @Override
    public DataSet load() {
        // Fills a new data set on each call. It also writes mEvent and mSpecificEventRequestId,
        // which are shared with onViewCreated and the bind methods.
        ArtistDetailDataSet data = new ArtistDetailDataSet();
        try {
            data.artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, mArtistRequestId);
        } catch (Exception e) {
            e.printStackTrace();
            // Without an artist there is nothing to bind, so null is returned.
            return null;
        }

        data.stageMap = Stage.getStageMap();
        data.eventList = new ArrayList<Event>();
        data.eventMap = new HashMap<Long, Event>();

        // With a requested event, only that event is loaded, and only if the type filter admits
        // it. Any failure resets the id to NO_ID and leaves eventList empty.
        if (mSpecificEventRequestId != NO_ID) {
            try {
                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);
                if (eventTypeFilteringManager.isFiltering()) {
                    if (eventTypeFilteringManager.isEventTypeIncluded(mEvent.getEventTypeId())) {
                        data.eventMap.put(mEvent.getId(), mEvent);
                        data.eventList.add(mEvent);
                    }
                } else {
                    data.eventMap.put(mEvent.getId(), mEvent);
                    data.eventList.add(mEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSpecificEventRequestId = NO_ID;
            }
        } else {

            Database db = DatabaseFactory.getAppDatabase();
            // Otherwise every event id linked to the artist is requested. An event that fails to
            // load is skipped, and the rest continue.
            List<Long> eventIds = ModelQueries.getArtistEvents(db, mArtistRequestId);

            for (long eventId : eventIds) {
                try {
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                    if (eventTypeFilteringManager.isFiltering()) {
                        if (eventTypeFilteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                            data.eventMap.put(eventId, event);
                            data.eventList.add(event);
                        }
                    } else {
                        data.eventMap.put(eventId, event);
                        data.eventList.add(event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Orders events by start time, earliest first. This is the order that bindScheduleListData
        // uses for row positions.
        Collections.sort(data.eventList, new Comparator<Event>() {
            @Override
            public int compare(Event objA, Event objB) {
                long difference = objA.getStart() - objB.getStart();
                return (int) difference;
            }
        });

        return data;
    }

    protected void refreshAlertText(TextView textView, long eventId) {
        // An existing alert for the event turns the label into the alert-is-set text in the
        // gradient colour. Otherwise it shows the set-alert prompt in a fixed colour.
        EventAlert eventAlert = EventAlert.getEventAlertFromId(eventId);

        if (eventAlert != null) {
            textView.setTextColor(getResources().getColor(R.color.profile_main_gradient_start));
            textView.setText(getString(R.string.artist_alert_is_set));
        } else {
            textView.setTextColor(Color.parseColor("#4f4f4f"));
            textView.setText(getString(R.string.artist_set_alert));
        }
    }

    @Override
    public void process(DataSet dataset, Object request) {

    }

    @Override
    public DataSet reload(DataSet dataset) {
        // Reloading keeps the existing data set as it is.
        return dataset;
    }

    /**
     * Returns the requested event id, or the id of the last row whose alert button was tapped, or
     * NO_ID.
     */
    public long getEventId(){
        return mSpecificEventRequestId;
    }

    protected void setScheduleBtnBackground(View view, ScheduledEvent scheduledEvent) {
        final Drawable drawable;
        // A scheduled button gets the blank button drawable tinted with a fixed colour using
        // MULTIPLY. An unscheduled one takes the event type colour with SRC_ATOP, or the accent
        // colour with MULTIPLY when there is no type colour or type colours are hidden.
        if (scheduledEvent.isScheduled()) {
            drawable = getResources().getDrawable(R.drawable.prim_btn_blank);
            drawable.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
        } else {
            drawable = getResources().getDrawable(R.drawable.prim_btn_blank);
            // A null or empty eventTypeColor falls back to the accent color.
            if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                drawable.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
            }
        }

        Utils.setBackground(view, drawable);
    }

    @Override
    public void onClickShare() {
        Share shareService = new Share();
        // The share subscription goes to the inherited compositeDisposable, not to this fragment's
        // disposables.
        compositeDisposable.add(shareService.shareModel(getContext(), mArtist));
        AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_sharing), getString(R.string.analytics_action_native_share), mArtist.getName());
    }

    protected void trackArtistLike(long id) {
        // no-op
    }

    protected void trackScheduledEvent(long tag) {
        // no-op
    }

    @Override
    public void onDestroy() {
        // Ends the schedule-button click subscriptions collected during binding before the
        // superclass tears down.
        disposables.dispose();
        super.onDestroy();
    }

    static final void noOp() throws Exception {
    }

    /**
     * Implemented by the host activity and obtained in onAttach. Ids arrive as the Long values
     * stored in view tags, and string arguments are the raw handles or URLs taken from the model.
     */
    public interface Callback {
        void onClickWebsite(String website);

        void onClickFacebook(String facebook);

        void onClickInstagram(String instagram);

        void onClickTwitter(String twitter);

        void onClickSpotify(String spotify);

        void onClickVideo(String video);

        void onClickSoundCloud(String soundCloud);

        void onClickTickets(String tickets);

        void onClickRegister(String registrationUrl);

        void onClickStage(long stageId);

        void onClickEvent(long eventId, long artistId);

        void onClickEventType(long eventTypeId);

        void onClickParticipants(long eventId);

        void onClickReviews(long eventId);

        void onClickWriteReview(long eventId);
    }
}
