/*
 * Shows a searchable, filterable list of points of interest, either for one category or for a list
 * of POI ids passed in the arguments. The fragment is its own data-set loader: onResume asks
 * ModelCore for a data set, load builds a MapPinDataSet from database ids, and onReady binds it to
 * the list, the subtype filter bar and the search box. The selected subtype and the sponsor banner
 * state are kept in fields that onReady, the search listener and onActivityResult all use, so a
 * reload reapplies the current filter. EventBus registration follows onStart and onStop.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.MapPinNameSeparatorFactory;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.CategoryFilterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFragment extends BaseListFragment implements DataSet.DataSetLoader {

    private ProgressBar lineupBar;
    private LinearLayout emptyLayout;
    private MapPinDataSet dataSet;
    private POIAdapter adapter;
    /**
     * Set in onReady; when the view is recreated after data has arrived, onViewCreated uses it to
     * skip showing the progress bar again.
     */
    private boolean dataLoaded = false;
    private int categoryId;
    /**
     * Read from the arguments only when categoryId holds -784, the default given to
     * BundleChecker.getExtra; load then builds the list from these ids instead of a category
     * query.
     */
    private long[] poiIds;
    private Toolbar searchToolbar;
    private SearchView searchView;
    private CategoryFilterView categoryFilterView;
    /**
     * Kept across reloads: onReady reapplies it, and the search listener only restores the sponsor
     * banner while it equals ALL_CATEGORIES.
     */
    private long selectedSubTypeId = CategoryFilterView.ALL_CATEGORIES;
    public static final String PIN_CATEGORY_ID_TAG = "PIN_CATEGORY_ID";
    public static final String HIDE_FILTER_BAR = "HIDE_FILTER_BAR";
    public static String TAG = "POIFragment";
    private View sponsorBanner;
    private ImageView sponsorBannerImage;
    /**
     * The list the search box filters; onReady refills it with the full data, and
     * filterPoisBySubType replaces it with the filtered subset.
     */
    private List<POI> pois = new ArrayList<>();
    private boolean hideFilterBar = false;
    /**
     * userVisible and sponsorShown record the last visibility hint and whether a sponsor image was
     * set up for it, so a sponsor is set up once each time the fragment becomes visible.
     */
    private boolean userVisible = false;
    private boolean sponsorShown = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryId = BundleChecker.getExtra(PIN_CATEGORY_ID_TAG, -784, getArguments());

        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        hideFilterBar = getArguments().getBoolean(HIDE_FILTER_BAR, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_fragment, container, false);
    }

    @Override
    public void onViewCreated( final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(categoryId == -784){
            poiIds = (long[])BundleChecker.getExtra("poi_list_id", null, getArguments());
        }

        emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
        searchToolbar = (Toolbar)view.findViewById(R.id.search_toolbar);
        searchView = (SearchView)view.findViewById(R.id.search_view);
        lineupBar = (ProgressBar)view.findViewById(R.id.lineup_bar);
        categoryFilterView = (CategoryFilterView)view.findViewById(R.id.filter_layout);
        // Stays hidden until onReady finds subtypes to filter by.
        categoryFilterView.setVisibility(View.GONE);

        if(!dataLoaded) {
            lineupBar.setVisibility(View.VISIBLE);
        }

        // set margin
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, nested scrolling lets the list drive the CoordinatorLayout's app
            // bar; older releases get a bottom margin instead.
            getListView().setNestedScrollingEnabled(true);
        }
        else {
            // wait until searchview is drawn to set margins
            ViewTreeObserver viewTreeObserver = searchView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver vto = view.getViewTreeObserver();

                    // The height is 0 before the first layout pass, so the listener waits until
                    // the search view has been measured and then removes itself, so the margin is
                    // applied once.
                    if (searchView.getHeight() != 0) {
                        vto.removeOnGlobalLayoutListener(this);

                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        layoutParams.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(layoutParams);
                    }
                }
            });
        }

        // make the header view
        sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
        // The banner is inflated without a parent so addSponsorHeader can attach it to the list
        // later; this image is what showSponsorBanner fills.
        sponsorBannerImage = (ImageView)sponsorBanner.findViewById(R.id.sponsor_banner);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume requests the data set under key TAG, with this fragment as the loader whose
        // load, reload and onReady methods produce and consume it.
        ModelCore.getCore().requestDataSet(TAG,this);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        // A banner is set up only when the fragment turns visible, none is showing yet, and the
        // header view exists. Every other call clears sponsorShown, including a repeated visible
        // hint, so the next visible hint sets up a sponsor again.
        if(isVisibleToUser && !sponsorShown && sponsorBanner != null){
            showSponsorBanner();
        }
        else {
            sponsorShown = false;
        }
    }

    private void showSponsorBanner(){
        // The banner must already be attached as a list header, so this does nothing before
        // addSponsorHeader has run.
        if(SponsorsCache.hasSponsors() && getView() != null && getListView().getHeaderViewsCount() > 0) {
            SponsorsCache.setupNextSponsor(sponsorBannerImage, getActivity());
            sponsorShown = true;
        }
    }

    private void addSponsorHeader(){
        // Adds the banner at most once: a header count above zero means it is already attached.
        if(getView() != null && getListView().getHeaderViewsCount() <= 0) {

            if(SponsorsCache.hasSponsors() &&  PreferencesFactory.getActiveAppPreferences().isPOISponsorsEnabled() ) {
                // ListView on releases before KitKat throws if addHeaderView is called after an
                // adapter is set, so any current adapter is detached first and reattached
                // afterwards.
                ListAdapter adapter =  null;
                if (getListAdapter() != null) {
                    adapter = getListAdapter();
                    setListAdapter(null);
                }

                // isSelectable false keeps the header from acting as a clickable list item.
                getListView().addHeaderView(sponsorBanner, null, false);

                if (adapter != null) {
                    setListAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Rows with id -1, such as the header through the header-wrapping adapter, open nothing.
        if(id == -1) return;

        // Analytics failures, including a POI that cannot be loaded, are caught so the detail
        // screen still opens.
        try {
            POI poi = (POI)ModelCore.getCore().requestModel(Model.ModelType.POI, id, false);
            AnalyticsManagerVersion4.trackEvent(
                    v.getContext(),
                    v.getContext().getResources().getString(R.string.analytics_category_poi),
                    v.getContext().getResources().getString(R.string.analytics_action_poi_view),
                    poi.getName()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getActivity(), LaunchManager.getPOIDetailClass(v.getContext()));
        intent.putExtra("poi_id", id);
        startActivity(intent);
    }

    @Override
    public DataSet load() {
        // Builds a fresh data set on every call; reload relies on this and simply calls load
        // again.
        MapPinDataSet dataSet = new MapPinDataSet();

        //Get info on category
        MapPinTypes type = ModelQueries.getPoiStartSortOrderFromCategoryId(DatabaseFactory.getAppDatabase(),categoryId);
        long poiTypeId = type.getId();
        // startSortTypeId decides the ordering. With 8, the order from getAllSortedMapPinIds is
        // kept. Any other value sorts by name here, and onReady then adds name separators.
        dataSet.startSortTypeId = type.getStartSortTypeId();

        //Build Pin Cluster
        if(categoryId != -784) {
            if(dataSet.startSortTypeId == 8) {
                List<Long> ids = ModelQueries.getAllSortedMapPinIds(DatabaseFactory.getAppDatabase(), poiTypeId);
                List<POI> pois = getPoisFromIds(ids);
                dataSet.data = pois;
            }
            else {
                List<Long> ids = getAZPoisFromCategory(categoryId);
                List<POI> pois = getPoisFromIds(ids);

                dataSet.data = sortPoisAZ(pois);
            }
        }
        else {
            // With the -784 category, the ids come from the arguments bundle; each long is boxed
            // into a list so getPoisFromIds can be reused.
            List<Long> ids = new ArrayList<>();
            for (long id : poiIds) {
                ids.add(id);
            }
            List<POI> pois = getPoisFromIds(ids);
            dataSet.data = sortPoisAZ(pois);
        }

        // The HashSet merges subtypes shared by several POIs, using SubTypes equality, before they
        // are copied into the list that drives the filter bar.
        Set<SubTypes> subTypeList = new HashSet<>();
        for (POI poi: dataSet.data) {
            subTypeList.addAll(poi.getSubTypeList());
        }
        dataSet.subTypes.addAll(subTypeList);

        return dataSet;
    }

    /**
     * Ids whose model request throws are logged and skipped, so the result keeps the input order
     * but can be shorter than pinIds.
     */
    public List<POI> getPoisFromIds(List<Long> pinIds){
        List<POI> pinCluster = new ArrayList<>();
        for(Long id : pinIds){
            try {
                pinCluster.add( (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id, false) );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pinCluster;
    }

    public List<Long> getAZPoisFromCategory(final int categoryId){
        return ModelQueries.getAllPOIIdsByCategory(DatabaseFactory.getAppDatabase(), categoryId);
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public List<POI> sortPoisAZ(List<POI> pins){
        Collections.sort(pins, new Comparator<POI>() {
            @Override
            public int compare(POI lhs, POI rhs) {
                String lhsTitle = lhs.getName();
                String rhsTitle = rhs.getName();
                return sortAZ(lhsTitle, rhsTitle);
            }
        });
        return pins;
    }

    /**
     * Nulls sort after every non-null name. A leading "the " is ignored case-insensitively, and
     * then the names compare in lower case. For example, "The Lodge" against "arcade" compares
     * "lodge" with "arcade" and returns a positive value, so "arcade" comes first.
     */
    public int sortAZ(String l, String r) {

        if(l == null && r == null) {
            return 0;
        }
        else if(l == null) {
            return 1;
        }
        else if(r == null) {
            return -1;
        }

        if(l.toLowerCase().startsWith("the ")) {
            l = l.substring(4);
        }
        if(r.toLowerCase().startsWith("the ")) {
            r = r.substring(4);
        }

        return l.toLowerCase().compareTo(r.toLowerCase());
    }

    /**
     * Left empty because the data set is complete when load returns.
     */
    @Override
    public void process(DataSet dataSet, Object data) {

    }

    @Override
    public DataSet reload(DataSet dataSet) {
        MapPinDataSet newDataSet = (MapPinDataSet)load();
        return newDataSet;
    }

    @Override
    public void onReady(DataSet dataSet) {
        // The data set can arrive after the fragment has lost its activity or view; binding then
        // would touch missing views, so the result is dropped.
        if ((getActivity() == null) || (getView() == null)) {
            return;
        }
        this.dataSet = (MapPinDataSet)dataSet;

        // pois gets a copy of the new data so searching starts from the full list.
        pois.clear();
        pois.addAll(this.dataSet.data);


        if(this.dataSet.subTypes.size() > 0 && !hideFilterBar){
            categoryFilterView.setVisibility(View.VISIBLE);
            // The filter list is built on each onReady and captured by the click listener, so the
            // dialog gets the subtypes of the latest data set together with the current selection.
            final ArrayList<CategoryFilter> categoryFilters = categoryFilterView.createCategoryFilterList(this.dataSet.subTypes);

            categoryFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("CATEGORY_FILTERS", categoryFilters);
                    bundle.putLong("SELECTED_SUBTYPE_ID", selectedSubTypeId);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                    filterDialogFragment.setArguments(bundle);
                    // Request code 123 is matched in onActivityResult, where the chosen subtype is
                    // read back.
                    filterDialogFragment.setTargetFragment(POIFragment.this, 123);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, filterDialogFragment);
                    transaction.commit();
                }
            });
        }
        else {
            // hide it
            categoryFilterView.setVisibility(View.GONE);
        }

        lineupBar.setVisibility(View.GONE);

        dataLoaded = true;

        // With no rows, the search toolbar is hidden and the scrolling behavior is removed, so the
        // list no longer lays out under or scrolls with the app bar. With rows, both are restored
        // and the sponsor header is set up.
        if(this.dataSet.data.size() == 0) {

            emptyLayout.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            params.setBehavior(null);

        } else {
            emptyLayout.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());

            updateSponsorHeader(selectedSubTypeId);
            addSponsorHeader();
            // Cleared so that, while the fragment is visible, a sponsor is set up again for the
            // new data.
            sponsorShown = false;
            if(userVisible) {
                showSponsorBanner();
            }
        }


        final List<SeparatorAdapter.SeparatorFactory<POI>> separators = new ArrayList<>();

        // Name separators follow name order, so the data kept in database order for
        // startSortTypeId 8 gets none.
        if(this.dataSet.startSortTypeId != 8){
            separators.add(new MapPinNameSeparatorFactory(getActivity()));
        }

        // The adapter and its SeparatorAdapter wrapper are built once; later data sets only swap
        // the adapter's data.
        if(adapter == null) {
            adapter = new POIAdapter(getActivity(), this.dataSet.data, POIAdapter.POIListType.poi_list, new POIAdapter.AddToFavoritesListener() {
                @Override
                public void onFavoritesChanged() {
                    // Favorite changes are posted on the default EventBus as a FavoriteEvent.
                    EventBus.getDefault().post(new FavoriteEvent());
                }
            });

            final SeparatorAdapter<POI> separatorAdapter = new SeparatorAdapter<>(adapter, separators);
            setListAdapter(separatorAdapter);
        }
        else {
            adapter.setData(this.dataSet.data);
            adapter.notifyDataSetChanged();
        }

        // filter the list after it's been reloaded
        if(selectedSubTypeId != CategoryFilterView.ALL_CATEGORIES) {
            // Reapplies the remembered subtype filter so a reload does not show the unfiltered
            // list.
            filterPoisBySubType(selectedSubTypeId);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the search view expands it for typing.
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextChange(String searchText) {

                                                  // Remove sponsor header view when user starts searching
                                                  if((sponsorBanner != null) && (getListView().getHeaderViewsCount() > 0) && !searchText.isEmpty()) getListView().removeHeaderView(sponsorBanner);

                                                  // Add it back when user cancels search view AND no filter is selected
                                                  if(sponsorBanner != null
                                                          && searchText.isEmpty()
                                                          && selectedSubTypeId == CategoryFilterView.ALL_CATEGORIES) addSponsorHeader();

                                                  // Search functionality
                                                  List<POI> searchedData = new ArrayList<>();
                                                  // Matches a case-insensitive substring of the name
                                                  // against pois, which holds the subtype-filtered
                                                  // list while a filter is active. An empty query
                                                  // matches every named POI, and a POI with no name
                                                  // never matches.
                                                  for (POI data : pois) {

                                                      if (data.getName() != null && data.getName().toLowerCase().contains(searchText.toLowerCase())) {
                                                          searchedData.add(data);
                                                      }
                                                  }

                                                  adapter.setData(searchedData);
                                                  final SeparatorAdapter<POI> separatorAdapter = new SeparatorAdapter<>(adapter, separators);
                                                  setListAdapter(separatorAdapter);
                                                  // The empty layout stays hidden even when the search
                                                  // finds nothing.
                                                  emptyLayout.setVisibility(View.GONE);

                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextSubmit(String query) {
                                                  return false;
                                              }
                                          }
        );

    }

    public MapPinDataSet getDataSet() {
        return this.dataSet;
    }

    /**
     * Holder filled by load and read by onReady: subTypes lists the distinct subtypes shown in the
     * filter bar, and startSortTypeId selects the ordering and the separators.
     */
    public class MapPinDataSet implements DataSet {
        public List<POI> data = new ArrayList<>();
        public List<FilterableType> subTypes = new ArrayList<>();
        public int startSortTypeId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFavoritesFragment.UpdateFavoriteEvent event) {
        // A favorites update requests the data set again, keyed by TAG plus the category id.
        ModelCore.getCore().requestDataSet(TAG + categoryId, this);
    }

    public static class FavoriteEvent {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop, and ThreadMode.MAIN delivers them on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /*
    Updates the sponsor header
     */
    private void updateSponsorHeader(long filterId){
        // With no filter the banner header is added; any specific subtype removes it, so the
        // banner only sits above the full list.
        if(filterId == CategoryFilterView.ALL_CATEGORIES){
            addSponsorHeader();
        }
        else {
            getListView().removeHeaderView(sponsorBanner);
        }
    }

    /*
    Updates the list based on the filter selected
     */
    private void filterPoisBySubType(long id){
        pois = new ArrayList<>();

        //Return all the data
        if(id == CategoryFilterView.ALL_CATEGORIES){
            // For ALL_CATEGORIES, pois refers to the data set's own list rather than a copy.
            pois = dataSet.data;
        }
        else {
            for (POI poi : dataSet.data) {

                // A POI is kept when any of its subtypes has the selected id. For example, with id
                // 5, a POI with subtypes 2 and 5 is kept and one with 2 and 3 is dropped.
                for (SubTypes type: poi.getSubTypeList()) {
                    if (type.getId() == id) {
                        pois.add(poi);
                    }
                }
            }
        }

        adapter.setData(pois);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the filter dialog's request code 123 is handled; categoryFilterView reads the
        // result Intent, and the new selection drives both the banner and the list.
        if(requestCode == 123){
            categoryFilterView.onActivityResult(data);
            selectedSubTypeId = categoryFilterView.getSelectedCategoryId();
            updateSponsorHeader(selectedSubTypeId);
            filterPoisBySubType(selectedSubTypeId);
        }

    }

    public long getSelectedSubTypeId() {
        return selectedSubTypeId;
    }

    /**
     * Takes effect at the next onReady, which reapplies the filter.
     */
    public void setSelectedSubTypeId(long selectedSubTypeId) {
        this.selectedSubTypeId = selectedSubTypeId;
    }

    /**
     * Read only in onReady, so a change shows when the next data set is bound.
     */
    public void setHideFilterBar(boolean hideFilterBar) {
        this.hideFilterBar = hideFilterBar;
    }
}
