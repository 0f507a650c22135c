/*
 * Shows every parking stored in the app database as an alphabetical list with letter separators, a
 * search box that filters by name, and a tap that opens ParkingDetailActivity for the chosen row.
 * onViewCreated hands the fragment to ModelCore.requestDataSet as a DataSet loader; load builds
 * and caches the sorted list in listData, reload returns a copy of that cache, and onReady shows
 * the empty view or the search box and binds the list. The adapter field holds the inner
 * ParkingListAdapter, which updateAdapter creates once inside a SeparatorAdapter and afterwards
 * only feeds new data; onPause and onResume forward lifecycle calls to it.
 */
package com.bridania.master.map.pro.parking.detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ParkingListFragment extends BaseListFragment implements DataSet.DataSetLoader {

    private static final String TAG = "ParkingListFragment";

    public interface Callback {
        void onClickWeather();
        void onClickTraffic();
    }

    /**
     * Dataset passed between the loader methods and the adapter; its parkings list is read and
     * replaced directly by both.
     */
    static final class ParkingListData implements DataSet {

        public List<Parking> parkings = new ArrayList<>();

    }
    protected static String mUrl;


    private Callback callback;
    /**
     * Full sorted list built by the last load; reload copies from it, and it stays null until load
     * has run.
     */
    private ParkingListData listData;
    private ParkingListAdapter adapter;
    private SearchView searchView;
    private LinearLayout emptyLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // From Lollipop the list can report nested scrolls, so the CoordinatorLayout can react to
        // list scrolling directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            //listens for layout to be drawn to be used to fix coordinator offsets, removes the listener immediately after finishing
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean, which is why this
                // older-version path carries the annotation.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver obs = view.getViewTreeObserver();
                    // The height is zero until the search view has been laid out, so the margin is
                    // set only once a real height is known.
                    if (searchView.getHeight() != 0) {
                        obs.removeOnGlobalLayoutListener(this);
                        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        lp.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(lp);
                    }
                }
            });
        }
        //allows the adapter to persist on resume
        ListAdapter adapter = null;
        // Detaches and reattaches an adapter kept from an earlier view, so the new ListView is
        // bound to the same wrapper without waiting for a fresh load.
        if (getListAdapter() != null) {
            adapter = getListAdapter();
            setListAdapter(null);
        }
        if (adapter != null) {
            setListAdapter(adapter);
        }
        ModelCore.getCore().requestDataSet("POI2", this);

    }

    @Override
    public void onPause() {
        // Null until onReady has bound the list for the first time, so lifecycle calls are skipped
        // before that.
        if (adapter != null) {
            adapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload loads from the database first if nothing is cached, then the adapter gets a fresh
        // unfiltered copy; the query is cleared so the search box matches what is shown.
        ParkingListData data = (ParkingListData) reload(listData);
        if (adapter != null) {
            adapter.onResume();
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
        if (searchView != null) {
            searchView.setQuery("", false);
        }

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    @Override
    public void process(DataSet data, Object result) {
    }

    /**
     * Unlike onResume this has no null check, so it needs onReady to have created the adapter
     * already.
     */
    public void reloadList() {
        ParkingListData data = (ParkingListData) reload(listData);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ParkingDetailActivity.class);
        intent.putExtra("ModelId", id);
        startActivity(intent);
    }

    @Override
    public DataSet load() {
        ParkingListData data = new ParkingListData();
        ModelCore core = ModelCore.getCore();
        Database appDatabase = DatabaseFactory.getAppDatabase();

        // Each id from the parking query is turned into a model; an id whose model request throws
        // is skipped, so the list can hold fewer items than there are ids.
        for(Long id : ModelQueries.getAllParking(appDatabase)) {
            try {
                final Parking parking = (Parking) core.requestModel(Model.ModelType.PARKING, id);
                data.parkings.add(parking);
            } catch(Exception e) {
            }
        }


        // Sorts by lower-cased name in a fixed US locale, so "apple" and "Bravo" come out as
        // apple, Bravo, whereas raw character codes would put "Bravo" first; this keeps names with
        // the same first letter together, so each letter gets one separator.
        Collections.sort(data.parkings, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Parking s1 = (Parking) o1;
                Parking s2 = (Parking) o2;
                return s1.getName().toLowerCase(Locale.US).compareTo(s2.getName().toLowerCase(Locale.US));
            }
        });

        listData = data;
        return data;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // Always returns a new ParkingListData with its own ArrayList holding the same Parking
        // objects, so filtering or swapping the adapter's list leaves the cached listData contents
        // untouched.
        ParkingListData data = new ParkingListData();
        if (listData == null) {
            // load stores its result in listData, which is what the copy below reads.
            load();
        }
        data.parkings.clear();
        final List<Parking> playList = listData.parkings;
        data.parkings.addAll(playList);
        return data;
    }

    @Override
    public void onReady(DataSet dataSet) {
        // Skipped once the fragment is detached from its activity or when no dataset came back.
        if (getActivity() == null || dataSet == null) {
            return;
        }
        final ParkingListData data = (ParkingListData) dataSet;

        // An empty result shows the empty layout; otherwise the search box is made visible.
        if(data.parkings.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the full dataset given to onReady, not the list currently shown, so
                // deleting characters widens the result again; matching is a case-insensitive
                // substring test, e.g. "mar" matches "Central Market".
                List<Parking> itemArray = new ArrayList<>();

                for(Parking parking : data.parkings) {
                    if(parking.getName().toLowerCase().contains(newText.toLowerCase())) {
                        itemArray.add(parking);
                    }
                }
                ParkingListData newData = new ParkingListData();
                newData.parkings = itemArray;
                updateAdapter(newData);
                // Any change to the query hides the empty layout, even when the filter returns no
                // rows.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });

        updateAdapter(data);
    }

    private void updateAdapter(ParkingListData newData) {
        // The first call builds the adapter, starts it with onResume and wraps it in a
        // SeparatorAdapter with one ParkingSeparatorFactory; later calls only swap the inner
        // adapter's data, leaving the wrapper bound to the list.
        if (adapter == null) {
            adapter = new ParkingListAdapter(newData);
            adapter.onResume();

            List separatorFactories = new ArrayList<>();
            separatorFactories.add(new ParkingSeparatorFactory(getActivity()));

            SeparatorAdapter adapterWrapper = new SeparatorAdapter<>(adapter, separatorFactories);
            setListAdapter(adapterWrapper);
        } else {
            adapter.setData(newData);
            adapter.notifyDataSetChanged();
        }
    }

}
