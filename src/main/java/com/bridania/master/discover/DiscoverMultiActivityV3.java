/*
 * Builds a tabbed discover screen whose tabs are picked by preference flags and ordered by integer
 * resources, with a parallax header image and a tab background that scroll along with the pager,
 * plus optional SoundCloud playback control. onResume rebuilds the adapter, tab mode, header
 * width, page listener and tab typefaces each time, then registers the audio receiver, which
 * onPause unregisters. Playback state lives in playingSoundCloudName and playingType: the
 * AudioBroadcastManager listener writes them and toggles the toolbar radio icon. Fragments post
 * PlayEvent through EventBus, registered between onStart and onStop, and the activity posts
 * UpdateDiscoverItemEvent back so fragments can mark the playing artist.
 */
package com.bridania.master.discover;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioBroadcastManager;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.Track;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.AspectRatioImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As BaseDiscoverFragment.Callback the activity receives onScroll, which is empty here, so
 * fragment scrolling moves nothing in this screen.
 */
public class DiscoverMultiActivityV3 extends BaseActivity implements BaseDiscoverFragment.Callback {
    private static final String LOG_TAG = DiscoverMultiActivityV3.class.getSimpleName();

    TabLayout tabLayout;
    ViewPager viewPager;
    HorizontalScrollView tabBackgroundScroll;
    LinearLayout imageHeader;
    ImageView scrollableTabImage;
    private ImageView radioToolbarIcon;

    private Toolbar toolbar;
    private CustomTypeface tabTypeface;
    private CustomTypeface selectedTabTypeface;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private AspectRatioImageView discoverImage;
    private AudioBroadcastManager broadcastManager;

    /**
     * Artist name of the loaded SoundCloud source, with the empty string meaning nothing is
     * loaded; onMessageEvent compares incoming names against it to choose between resuming and
     * reloading.
     */
    private String playingSoundCloudName = "";
    /**
     * -1 means no player type has been reported; the value is passed as the "type" extra to
     * AudioPlayerActivity.
     */
    private int playingType = -1;

    /**
     * Display width in pixels, read once in onCreate and used for the header width and both
     * parallax calculations.
     */
    int screenWidth;

    public static Intent createIntent(Context context) {
        return new Intent(context, DiscoverMultiActivityV3.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");
        setContentView(R.layout.discover_tab_activity);

        tabBackgroundScroll = findViewById(R.id.tab_background_scroll);
        scrollableTabImage = findViewById(R.id.scrollable_tab_image);

        toolbar = findViewById(R.id.discover_toolbar);
        tabLayout = findViewById(R.id.discover_tab_layout);
        viewPager = findViewById(R.id.discover_view_pager);
        radioToolbarIcon = findViewById(R.id.radio_toolbar_icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabBackgroundScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so the tab background only scrolls along with the pager
                return true;
            }
        });

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        screenWidth = metrics.widthPixels;

        // Keeps two pages on each side of the current one alive, so neighbouring discover
        // fragments are not torn down while swiping.
        viewPager.setOffscreenPageLimit(2);

        ImageView discoverLogo = findViewById(R.id.discover_logo);
        ImageLoader.loadImageWithPlaceholder(this, PreferencesFactory.getActiveAppPreferences().getHomescreenLogoImageUrl(), discoverLogo, R.drawable.festival_logo);

        // The icon opens the player only when SoundCloud discover is enabled; otherwise it is
        // hidden, and nothing else can show it, because onPlaySelected is only reached through the
        // listener created below.
        if (PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()) {
            radioToolbarIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playingSoundCloudName != null) {
                        Intent intent = new Intent(DiscoverMultiActivityV3.this, AudioPlayerActivity.class);
                        Bundle extras = new Bundle();
                        // Passes the last type and artist name reported by the broadcast manager
                        // as the "type" and "data" extras.
                        extras.putInt("type", playingType);
                        extras.putString("data", playingSoundCloudName);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
            });
        } else {
            radioToolbarIcon.setVisibility(View.GONE);
        }

        // broadcastManager is created only here, so it stays null when SoundCloud discover is
        // disabled, which is why onResume and onPause check it before use.
        if (PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()) {
            final AudioBroadcastManager.AudioBroadcastManagerListener audioBroadcastManagerV2Listener = new AudioBroadcastManager.AudioBroadcastManagerListener() {
                @Override
                public void onInitialized() {
                    // Reached after initializePlayer in onMessageEvent; playback starts and the
                    // notification is shown.
                    broadcastManager.play();
                    broadcastManager.showNotification();
                }

                @Override
                public void onDestroyed() {
                    // Back to the nothing-loaded state, so the next PlayEvent for any artist
                    // fetches tracks again instead of resuming.
                    playingSoundCloudName = "";
                    playingType = -1;

                    onPlaySelected(false);
                    // An empty name with isPlaying false tells fragments that no item is playing.
                    EventBus.getDefault().post(new UpdateDiscoverItemEvent("", false));

                }

                @Override
                public void onUpdateView(int currentSongIndex, String artistName, int type, String trackTitle, String contentURL, String imageURL, long currentDuration, int totalDuration, boolean isPlaying) {
                    // Each view update refreshes the shared state, shows or hides the radio icon,
                    // and lets fragments highlight the matching artist.
                    playingSoundCloudName = artistName;
                    playingType = type;
                    onPlaySelected(isPlaying);
                    EventBus.getDefault().post(new UpdateDiscoverItemEvent(artistName, isPlaying));


                }

                @Override
                public void onUpdateCurrentPosition(int position) {

                }

                @Override
                public void onPermissionError(String message) {
                }

                @Override
                public void onLoginError() {
                }

                @Override
                public void onResetComplete() {
                }

                @Override
                public void onInitializationCheck(boolean initialized, int type, String artistName, ArrayList<Track> trackList) {
                    // Answer to checkIfInitialized from onResume: a player that is already set up
                    // gets its notification and shared state restored and is asked for a view
                    // update; otherwise the icon and fragment highlights are cleared, while the
                    // stored name and type are kept.
                    if (initialized) {
                        broadcastManager.showNotification();
                        playingSoundCloudName = artistName;
                        playingType = type;
                        broadcastManager.requestUpdatePlayerView();
                    } else {
                        onPlaySelected(false);
                        EventBus.getDefault().post(new UpdateDiscoverItemEvent("", false));
                    }
                }
            };
            broadcastManager = new AudioBroadcastManager(this, audioBroadcastManagerV2Listener);
        }
    }

    /**
     * The radio icon is shown only while audio plays, so pausing also hides the shortcut to the
     * player.
     */
    public void onPlaySelected(boolean isPlaying) {
        if (isPlaying) {
            radioToolbarIcon.setVisibility(View.VISIBLE);
        } else {
            radioToolbarIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the TabLayout view tree, where the first child is the tab strip and each tab is a
     * ViewGroup, and styles every TextView inside with typeface, font padding, caps and padding
     * taken from resources. tabTypeface and selectedTabTypeface must already be set, which
     * onResume does before its first call.
     */
    final void updateTabTypefaces(int position) {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int childCount = tabStrip.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup tabChild = (ViewGroup) tabStrip.getChildAt(i);
            int gChildCount = tabChild.getChildCount();
            for (int j = 0; j < gChildCount; j++) {
                View tabViewChild = tabChild.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    TextView textViewChild = (TextView) tabViewChild;

                    textViewChild.setTypeface(tabTypeface.obtain(this));
                    if (getResources().getBoolean(R.bool.remove_tab_text_font_padding)) {
                        textViewChild.setIncludeFontPadding(false);
                    }

                    // Tab index matches the pager position, so position 2 gives the third tab the
                    // selected typeface and every other tab the regular one.
                    if (i == position) {
                        textViewChild.setTypeface(selectedTabTypeface.obtain(tabChild.getContext()));
                    } else {
                        textViewChild.setTypeface(tabTypeface.obtain(tabChild.getContext()));
                    }

                    textViewChild.setAllCaps(getResources().getBoolean(R.bool.discover_tab_text_all_caps));

                    int padding = getResources().getInteger(R.integer.discover_tab_text_padding);
                    // Horizontal padding only; setPadding takes the integer resource as raw
                    // pixels.
                    tabViewChild.setPadding(padding, 0, padding, 0);
                }
            }
        }
    }
    
    /**
     * setupWithViewPager builds the tabs from the adapter that is now attached, so it has to come
     * after setAdapter.
     */
    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A relaunch through onNewIntent only handles notification and special-launch extras; the
        // tabs are rebuilt by the onResume that follows.
        Utils.handleNotification(intent, this);
        Utils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started, so a PlayEvent posted while the activity is stopped does
        // not reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, so changed preference flags take effect whenever the screen
        // returns to the front.
        List<SimpleFragmentPagerAdapter.FragmentParams> fragmentParamsList = new ArrayList<>();
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        // Keys are the sort-order integer resources; each enabled category adds one
        // BaseDiscoverFragment that differs only in its title and its "category_code" argument.
        Map<Integer, SimpleFragmentPagerAdapter.FragmentParams> sortOrderMap = new TreeMap<>();

        if (prefs.isDiscoverMostScheduledEnabled()) {
            String title = getString(R.string.discover_most_scheduled);
            Bundle args = new Bundle();
            args.putString("category_code", "MOST_SCHEDULED_EVENTS");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_most_scheduled), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverFeaturedEventsEnabled()) {
            String title = getString(R.string.discover_featured);
            Bundle args = new Bundle();
            args.putString("category_code", "FEATURED_EVENTS");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_events), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverFeaturedArtistsEnabled()) {
            String title = getString(R.string.discover_featured_artists);
            Bundle args = new Bundle();
            args.putString("category_code", "FEATURED_ARTISTS");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_artists), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverPOICategoriesEnabled()) {
            String title = getString(R.string.discover_poi_categories);
            Bundle args = new Bundle();
            args.putString("category_code", "POI_CATEGORIES");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_poi_categories), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverMostLikedEnabled()) {
            String title = getString(R.string.discover_most_liked);
            Bundle args = new Bundle();
            args.putString("category_code", "MOST_LIKED_ARTISTS");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_most_liked), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverHighestRatedVendorsEnabled()) {
            String title = getString(R.string.discover_highest_rated_vendors);
            Bundle args = new Bundle();
            args.putString("category_code", "HIGHEST_RATED_VENDORS");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_highest_rated_vendors), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverLineupEnabled()) {
            String title = getString(R.string.discover_lineup);
            Bundle args = new Bundle();
            args.putString("category_code", "LINEUP");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_lineup), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverFeaturedPOIsEnabled()) {
            String title = getString(R.string.discover_featured_vendors);
            Bundle args = new Bundle();
            args.putString("category_code", "FEATURED_POIS");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_pois), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        if (prefs.isDiscoverFeaturedNewsEnabled()) {
            String title = getString(R.string.discover_featured_news);
            Bundle args = new Bundle();
            args.putString("category_code", "FEATURED_NEWS");
            sortOrderMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_news), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, title, title, args));
        }

        // Tabs are gathered in ascending sort order, so gaps between sort orders are allowed.
        // A duplicate sort order still drops a tab, because the later entry replaces the earlier.
        for (SimpleFragmentPagerAdapter.FragmentParams fragmentParams : sortOrderMap.values()) {
            fragmentParamsList.add(fragmentParams);
        }

        // A single tab fills the whole width; two or more tabs, or none, use a scrollable strip.
        if (fragmentParamsList.size() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        pagerAdapter = new SimpleFragmentPagerAdapter(this, fragmentParamsList);
        setPagerAdapter(pagerAdapter);

        imageHeader = findViewById(R.id.discover_image_header);

        discoverImage = findViewById(R.id.discover_image);
        // Starts from a copy of the image's current layout params so that only the width changes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(discoverImage.getLayoutParams());
        params.width = screenWidth;

        // The header image is 80 px wider per extra page so it can slide while paging; a 1080 px
        // screen with 4 tabs gives 1080 + 80 * 3 = 1320 px.
        if (pagerAdapter.getCount() > 1) {
            int parallaxTabWidth = 80;
            params.width = screenWidth + (parallaxTabWidth * (pagerAdapter.getCount() - 1));
        }

        discoverImage.setLayoutParams(params);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!getResources().getBoolean(R.bool.discover_disable_parallax_header)) {
                    // Maps pager scroll to 80 px of header movement per page, matching the extra
                    // width above: on page 2 of a 1080 px screen getScrollX is 2160, so scrollX is
                    // (-2160 / 1080) * 80 = -160.
                    int scrollX = (int) (((double) -viewPager.getScrollX() / screenWidth) * 80);
                    imageHeader.scrollTo(scrollX, 0);
                }
                if (!getResources().getBoolean(R.bool.discover_disable_parallax_tab_background)) {
                    int scrollImageWidth = scrollableTabImage.getWidth();
                    // Splits the background's overflow beyond the screen into tabCount + 4 steps
                    // and moves one step per page, interpolated by positionOffset; with a 2000 px
                    // image, a 1000 px screen and 6 tabs, a step is 1000 / 10 = 100, so halfway
                    // from page 1 to page 2 gives 100 * 1 + 50 = 150.
                    int offsetIncrements = (scrollImageWidth - screenWidth) / (tabLayout.getTabCount() + 4);
                    float scrollPercent = positionOffset * 100;
                    int scrollAmount = (int) ((scrollPercent * offsetIncrements) / 100);
                    int leftOffset = (offsetIncrements * position) + scrollAmount;
                    // Clamped at zero, which matters when the image is narrower than the screen
                    // and the step comes out negative.
                    if (leftOffset < 0) leftOffset = 0;
                    tabBackgroundScroll.scrollTo(leftOffset, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Typefaces change only when a page settles as selected, not while it is being
                // dragged.
                updateTabTypefaces(position);
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);

        // Reads the tab typeface codes from the discover_header style; code 1 is used for both
        // when an attribute is absent.
        TypedArray stripTypedArray = obtainStyledAttributes(R.style.discover_header, R.styleable.DiscoverTabStrip);

        int tabsTypeface = 1;
        int selectedTabsTypeface = 1;

        int X = stripTypedArray.getIndexCount();
        for (int i = 0; i < X; i++) {
            int attr = stripTypedArray.getIndex(i);
            // The selected typeface is read only when the regular typeface attribute is present,
            // so setting typeface_selected on its own leaves the default.
            if (stripTypedArray.getIndex(i) == R.styleable.DiscoverTabStrip_typeface) {
                tabsTypeface = stripTypedArray.getInt(attr, 1);
                selectedTabsTypeface = stripTypedArray.getInt(R.styleable.DiscoverTabStrip_typeface_selected, 1);
            }
        }

        tabTypeface = CustomTypeface.getTypeface(tabsTypeface);
        selectedTabTypeface = CustomTypeface.getTypeface(selectedTabsTypeface);

        // Recycled after all values are read; the TypedArray must not be used after this.
        stripTypedArray.recycle();
        // Styles the tabs as if the first page is selected.
        updateTabTypefaces(0);

        // checkIfInitialized answers through onInitializationCheck, which only arrives while the
        // receiver registered just before it is active.
        if (broadcastManager != null) {
            broadcastManager.registerReceiver();
            broadcastManager.checkIfInitialized();
        }

        AnalyticsManagerVersion4.trackScreenView(DiscoverMultiActivityV3.this, getString(R.string.analytics_screen_discover));
    }

    @Override
    public void onScroll(int yDiff) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastManager != null) {
            // Pairs with registerReceiver in onResume, so player callbacks arrive only while the
            // activity is in the foreground.
            broadcastManager.unRegisterReceiver();
        }
    }

    /**
     * Delivered on the main thread. The same artist as the loaded one just resumes playback; a
     * different artist resets the player, stores the new name at once, and fetches that user's
     * tracks, initializing the player with type 1 only for a non-empty list, while an error leaves
     * the player reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseDiscoverFragment.PlayEvent event) {
        if (playingSoundCloudName.equals(event.soundCloudName)) {
            playingSoundCloudName = event.soundCloudName;
            broadcastManager.play();
        } else {

            playingSoundCloudName = event.soundCloudName;
            broadcastManager.resetPlayer();
            SoundcloudApiClient.getUserTracks(getApplicationContext(), playingSoundCloudName, new SoundcloudApiClient.OnSoundcloudListener() {
                @Override
                public void onFinished(ArrayList<Track> aTrackList) {
                    if (aTrackList.size() != 0) {
                        // After this, onInitialized in the broadcast listener calls play and
                        // showNotification.
                        broadcastManager.initializePlayer(false, 1, playingSoundCloudName, aTrackList);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Posted to fragments whenever playback state changes; an empty name with isPlaying false
     * means nothing is playing.
     */
    public static class UpdateDiscoverItemEvent {
        public String soundCloudName = "";
        public boolean isPlaying = false;

        public UpdateDiscoverItemEvent(String soundCloudName, boolean isPlaying) {
            this.soundCloudName = soundCloudName;
            this.isPlaying = isPlaying;
        }
    }
}
