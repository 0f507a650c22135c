/*
 * Shows one discover category as a grid. onViewCreated reads the category code from the fragment
 * arguments and starts DiscoverLoadTask, which picks items from stored data by that code and app
 * preferences on a worker thread. The result comes back on the main thread to
 * onDiscoverItemParamsLoaded, which builds the adapter around a header and sets column spans.
 * Vertical scroll deltas go to the host activity through Callback. While started, the fragment is
 * registered on the default EventBus: it posts a PlayEvent when an item asks to play, and updates
 * the adapter's playing state when an UpdateDiscoverItemEvent arrives.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.discover.adapter.BaseDiscoverAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDiscoverFragment extends BaseFragment implements BaseLoadDiscoverTaskV3.LoadDiscoverTaskCallback {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    public static final String KEY_CATEGORY_CODE = "category_code";
    private BaseDiscoverAdapter adapter;
    private String categoryCode;
    private Callback callback;
    protected ProgressBar mProgressBar;
    /**
     * Header child whose alpha is set to 0 when loaded, so it takes up layout space but stays
     * invisible until other code raises its alpha.
     */
    private View sponsorView;

    /**
     * Implemented by the host activity to receive the vertical delta of each scroll step.
     */
    public interface Callback {
        void onScroll(int dy);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is taken as the Callback here; onScrolled calls it on every scroll
        // step.
        callback = castActivity(Callback.class);
    }



    public BaseDiscoverFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets no arguments, so KEY_CATEGORY_CODE must be supplied through setArguments before the
     * view is created, because the load task reads it.
     */
    public static BaseDiscoverFragment newInstance() {
        BaseDiscoverFragment baseDiscoverFragment = new BaseDiscoverFragment();
        return baseDiscoverFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_base_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.discover_grid);
        // The layout manager is attached before any adapter exists; span count and span lookup are
        // adjusted later, once data arrives.
        layoutManager = new HalfWidthGridLayoutManager(getActivity());
        mProgressBar =  view.findViewById(R.id.progress_spinner);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                callback.onScroll(dy);
            }
        });

        // This code selects which loader DiscoverLoadTask runs; a code that matches none of its
        // cases yields an empty list.
        categoryCode = BundleChecker.getExtra(KEY_CATEGORY_CODE, null, getArguments());
        // A new task starts each time the view is created, so a recreated view reloads its data.
        new DiscoverLoadTask(categoryCode, this).execute();
    }

    @Override
    public void onDiscoverItemParamsLoaded(List<DiscoverModel> list) {
        Activity activity = getActivity();
        // The task can finish after the fragment is detached; getActivity() is then null and the
        // result is dropped.
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The RecyclerView is given only for layout parameters; the header is handed to the
        // adapter instead of being attached here.
        View header = inflater.inflate(R.layout.discover_header_view, recyclerView, false);
        try {
            sponsorView = header.findViewById(R.id.discover_header_sponsor);
            if (sponsorView != null) {
                sponsorView.setAlpha(0f);
            }
        } catch (Error e) {
            BaseDiscoverFragment.class.getSimpleName();
        }
        // The fourth argument is true only when more than five items were loaded. The listener
        // turns each play request into a PlayEvent on the default EventBus.
        adapter = new BaseDiscoverAdapter(getContext(), header, list, list.size() > 5, new BaseDiscoverAdapter.OnSoundcloudPlayListener() {
            @Override
            public void onPlay(String soundcloudUrl) {
                EventBus.getDefault().post(new PlayEvent(soundcloudUrl));
            }
        });
        recyclerView.setAdapter(adapter);
        // With fewer than six adapter items the grid drops to one column, so every item takes a
        // full row.
        if (adapter.getItemCount()< 6) {
            layoutManager.setSpanCount(1);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two columns and one header, an even count leaves an odd number of other
                // items, so position 1 also spans both columns. For a count of 8, the header and
                // position 1 take full rows and the other six fill three rows of two. For an odd
                // count such as 7, the six non-header items pair up and only the header is full
                // width. With one column, both 1 and the span count equal 1.
                if (adapter.getItemCount()  % 2 == 0) {
                    return (adapter.isHeader(position) || position == 1)? layoutManager.getSpanCount(): 1;
                } else {
                    return (adapter.isHeader(position))? layoutManager.getSpanCount(): 1;
                }
            }
        });
        // The spinner is hidden once the adapter is in place.
        mProgressBar.setVisibility(View.GONE);

    }


    /**
     * Carries the value passed to onPlay, which is a soundcloud URL, to EventBus subscribers.
     */
    public static class PlayEvent {
        public String soundCloudName;
        public PlayEvent( String soundCloudName  ) {
            this.soundCloudName = soundCloudName;
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly; events that arrive
     * before loading finishes are ignored because the adapter is still null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DiscoverMultiActivityV3.UpdateDiscoverItemEvent event) {
        String name = event.soundCloudName;
        boolean isPLaying = event.isPlaying;
        if ( adapter != null) {
            adapter.setPlayingSoundcloud(name, isPLaying);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so updates posted while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    private final class DiscoverLoadTask extends BaseLoadDiscoverTaskV3 {

        String category;
        public DiscoverLoadTask(String category, LoadDiscoverTaskCallback callback) {
            super(callback);
            this.category = category;
        }

        /**
         * Runs on a worker thread, with the result count read from preferences as a string. Each
         * if compares the category with a fixed code, and since the codes differ, at most one
         * branch adds items. Every branch shuffles when the shuffle preference is on; the featured
         * artists branch also shuffles when random loading is on, the same flag it passes to its
         * loader.
         */
        @Override
        protected List<DiscoverModel>  doInBackground(Object[] params) {
            AppPreferences appPreferences =  PreferencesFactory.getActiveAppPreferences();
            String resultCount = String.valueOf(PreferencesFactory.getActiveAppPreferences().getDiscoverResultsCount());
            List<DiscoverModel> discoverModelList = new ArrayList<>();
            if (category.equals("MOST_SCHEDULED_EVENTS") ) {
                for (Event event: Event.LOADER.loadDiscoverMostScheduled(resultCount, true )) {
                    discoverModelList.add(event);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }
            if (category.equals("FEATURED_EVENTS") ) {
                for (Event event: Event.LOADER.loadDiscoverFeaturedEvents(resultCount)) {
                    discoverModelList.add(event);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }
            if (category.equals("FEATURED_ARTISTS") ) {
                for (Artist artist: Artist.LOADER.loadDiscoverFeaturedArtists(resultCount,
                        true,
                        PreferencesFactory.getActiveAppPreferences().isLoadDiscoverFeaturedArtistsRandom())) {
                    discoverModelList.add(artist);
                }
                if (appPreferences.isLoadDiscoverFeaturedArtistsRandom() || appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }

            }
            if (category.equals("POI_CATEGORIES") ) {
                for (POI poi: POI.LOADER.loadDiscoverPOICategories(resultCount, true,
                        appPreferences.getDiscoverPOICategoryId())) {
                    discoverModelList.add(poi);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }
            if (category.equals("MOST_LIKED_ARTISTS") ) {
                for (Artist artist: Artist.LOADER.loadDiscoverMostLiked( resultCount,true)) {
                    discoverModelList.add(artist);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }
            if (category.equals("HIGHEST_RATED_VENDORS") ) {
                for (POI poi: POI.LOADER.loadDiscoverHighestRatedVendors(resultCount, true)) {
                    discoverModelList.add(poi);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }

            if (category.equals("LINEUP") ) {
                // The lineup takes all artists, capped by the same result count.
                for (Artist artist: Artist.LOADER.loadAll(resultCount)) {
                    discoverModelList.add(artist);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }
            if (category.equals("FEATURED_POIS") ) {
                for (POI poi: POI.LOADER.loadDiscoverFeaturedVendors(resultCount, false)) {
                    discoverModelList.add(poi);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }
            if (category.equals("FEATURED_NEWS") ) {
                for (News news: News.LOADER.loadDiscoverFeaturedNews(resultCount)) {
                    discoverModelList.add(news);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(discoverModelList);
                }
            }
            return discoverModelList;
        }

        @Override
        protected void onPostExecute(List<DiscoverModel> list) {
            super.onPostExecute(list);
            onDiscoverItemParamsLoaded(list);
        }


    }

    /**
     * Two-column grid whose default item params keep content width and set the height to half the
     * screen width. For example, a 1080 px wide screen gives 540 px, about the width of one
     * column.
     */
    private final class HalfWidthGridLayoutManager extends GridLayoutManager {

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }

        public HalfWidthGridLayoutManager(Context context) {
            super(context, 2);
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels / 2 ;
            return new GridLayoutManager.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, width);
        }
    }




}
