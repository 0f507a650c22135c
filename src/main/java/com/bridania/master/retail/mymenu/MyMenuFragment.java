/*
 * Shows the user's saved POIs and map pin items as one list, switched between a "to try" mode and
 * a "tried" mode by a spinner in the action bar. menuMode holds the selected mode. Resuming,
 * becoming visible or changing mode asks ModelCore to run this fragment as a DataSetLoader. reload
 * builds, filters and sorts the rows, and onReady wraps the result in a new MyMenuListItemAdapter.
 * Row taps open the parent POI's detail screen, and each row's button opens a write-review or
 * view-review dialog. Submitting a review toggles the tried flag and rebuilds the list right away
 * through load and onReady.
 */
package com.bridania.master.retail.mymenu;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.userdb.UserPOI;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MyMenuFragment extends BaseListFragment implements DataSet.DataSetLoader, ReviewDialogFragment.Callback, ReviewPOIDialogFragment.Callback {
    public static final String TAG = MyMenuFragment.class.getSimpleName();

    /**
     * Implemented by the host activity and fetched in onAttach; onClick calls it when the
     * empty-state image is tapped.
     */
    public interface Callback {
        void onClickGoToMenuItemTab();

    }

    /**
     * Handed to the adapter by onReady. The adapter calls the view method for rows the user has
     * already reviewed and the write method for the rest.
     */
    public interface MenuReviewCallback {
        void onClickWriteReview(long modelId, Model.ModelType modelType);
        void onClickViewReview(long modelId, Model.ModelType modelType);
    }

    /**
     * Snapshot of one row: display values and saved-state flags are copied once at construction,
     * so a later change in the user database shows only after reload builds new items. Only
     * userPOI is queried live, by the adapter.
     */
    public class MyMenuListItem {
        private Long id;
        private String title;
        private String location;
        private String imgUrl;
        private double price;
        private double averageRating;
        private int reviewCount;
        private UserPOI userPOI;
        private Model.ModelType modelType;
        private long triedTime;
        private boolean dirty;
        private boolean tried;
        private boolean userMenu;

        /**
         * Row for a POI: price stays 0.0, which the adapter treats as "no price" and hides, and
         * the location line is the POI's own location.
         */
        public MyMenuListItem(POI poi) {
            this.id = poi.getId();
            this.modelType = poi.getModelType();
            this.userPOI = new POISaved(this.id);
            this.title = poi.getName();
            this.location = poi.getLocation();
            this.imgUrl = poi.getListViewImageUrl();
            this.averageRating = poi.getAverageRating();
            this.reviewCount = poi.getReviewCount();
            this.triedTime = userPOI.getTriedTime();
            this.dirty = userPOI.isDirty();
            this.tried = userPOI.isTried();
            this.userMenu = userPOI.isUserMenu();
        }

        /**
         * Row for a map pin item: the location line is the parent POI's name, and the review count
         * is narrowed to int by the cast.
         */
        public MyMenuListItem(MapPinItems item, POI poi) {
            this.id = item.getId();
            this.modelType = item.getModelType();
            this.userPOI = new MapPinItemSaved(this.id);
            this.price = item.getMenuItemPrice();
            this.title = item.getTitle();
            this.location = poi.getName();
            this.imgUrl = item.getListViewImageUrl();
            this.averageRating = item.getAverageRating();
            this.reviewCount = (int) item.getNumberOfReviews();
            this.triedTime = userPOI.getTriedTime();
            this.dirty = userPOI.isDirty();
            this.tried = userPOI.isTried();
            this.userMenu = userPOI.isUserMenu();
        }

        public Long getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }

        public String getLocation() {
            return this.location;
        }

        public String getImgUrl() {
            return this.imgUrl;
        }

        public double getPrice() { return this.price; }

        public double getAverageRating() {
            return this.averageRating;
        }

        public int getReviewCount() {
            return this.reviewCount;
        }

        public Model.ModelType getModelType() {
            return modelType;
        }

        public long getTriedTime() {
            return this.triedTime;
        }

        public boolean isDirty() {
            return this.dirty;
        }

        public boolean isTried() {
            return this.tried;
        }

        public boolean isUserMenu() {
            return this.userMenu;
        }

        /**
         * Unlike the copied flags, the adapter calls isReviewed on this object each time a row is
         * bound or its button is tapped.
         */
        public UserPOI getUserPOI() { return this.userPOI; }
    }

    /*
     * This enum only contains two types
     */
    public enum MyMenuType {
        POI,
        MENU_ITEM
    }

    private FestImageView emptyImage;
    private FestTextView emptyTitle;
    private TextView emptyText;

    private static final int toTryTabId = R.id.my_menu_to_try;
    private static final int triedTabId = R.id.my_menu_tried;
    /**
     * Holds toTryTabId or triedTabId once the view exists, and -1 before. reload compares it with
     * those two ids, so any other value produces an empty list.
     */
    private int menuMode;

    public static final int REVIEW_MENU_ITEM = 1;

    private MyMenuListItemAdapter adapter;

    private Callback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        callback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
        // -1 marks "no mode chosen". onViewCreated replaces it only while it is still -1, so a
        // mode chosen earlier on this instance survives a recreated view.
        this.menuMode = -1;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_menu_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (menuMode == -1) {
            this.menuMode = toTryTabId;
        }

        // Looked up through the activity's window rather than the view passed in. The spinner
        // listener and onClick use these three fields, so they must resolve before either runs.
        emptyImage = (FestImageView) getActivity().findViewById(R.id.my_menu_empty_img);
        emptyTitle = (FestTextView) getActivity().findViewById(R.id.my_menu_empty_title);
        emptyText = (TextView) getActivity().findViewById(R.id.my_menu_empty_text);

        // Registers the empty-state image so its taps arrive in onClick, which sends the user to
        // the menu item tab.
        registerForClickListener(new View[]{
                emptyImage,
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds on every resume so that saved or tried changes made on other screens appear.
        ModelCore.getCore().requestDataSet(TAG, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Also rebuilds when the fragment becomes the visible page, since a paged fragment may be
        // shown without a new onResume.
        if (isVisibleToUser) {
            ModelCore.getCore().requestDataSet(TAG, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by view id; emptyImage is set in onViewCreated, so clicks must not arrive
        // before that.
        if (v.getId() == emptyImage.getId()){
            callback.onClickGoToMenuItemTab();
        }

        super.onClick(v);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The id argument is the adapter's getItemId, which is the row's model id, so it can be
        // passed straight to requestModel or used as the POI id.
        MyMenuListItem item = adapter.getItem(position);

        Intent intent;
        Long poiId;
        // Map pin item rows open the detail screen of their parent POI. If the model lookup
        // throws, the tap does nothing.
        if (item.getModelType() == Model.ModelType.MAP_PIN_ITEM) {
            try {
                MapPinItems mpitem = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, id);
                poiId = mpitem.getMapPinId();
            } catch (Exception e) {
                return;
            }
            intent = new Intent(getActivity(), LaunchManager.getPOIDetailClass(getActivity()));
            intent.putExtra("poi_id", poiId);
            this.startActivity(intent);
        } else {
            // POI rows open their own detail screen, using the row's id as the POI id.
            intent = new Intent(getActivity(), LaunchManager.getPOIDetailClass(getActivity()));
            intent.putExtra("poi_id", id);
            this.startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.spinner_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_spinner);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);

        ViewUtils.setSpinnerColor(spinner, getResources());

        String[] spinnerEntries = getResources().getStringArray(R.array.my_menu_spinner_entries);
        // The values array holds resource ids, one per entry in my_menu_spinner_entries. They are
        // copied into an int array so the TypedArray can be recycled right after, as the platform
        // requires.
        TypedArray spinnerValues = getResources().obtainTypedArray(R.array.my_menu_spinner_values);

        int[] spinnerResIds = new int[spinnerValues.length()];
        for (int i = 0; i < spinnerResIds.length; i++) {
            spinnerResIds[i] = spinnerValues.getResourceId(i, 0);
        }
        spinnerValues.recycle();

        // The listener below compares each selected row's id with toTryTabId and triedTabId. This
        // adapter must therefore report the resource ids from my_menu_spinner_values as item ids.
        ActionBarArraySpinnerAdapter a = new ActionBarArraySpinnerAdapter(spinnerEntries, spinnerResIds);

        spinner.setAdapter(a);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A spinner also reports its initial selection, so the menuMode check prevents a
                // second reload when the mode has not changed. The empty-state image and texts are
                // set on every selection so they always match the current mode.
                if (id == toTryTabId) {

                    if (menuMode != toTryTabId) {
                        menuMode = toTryTabId;

                        ModelCore.getCore().requestDataSet(TAG, MyMenuFragment.this);
                    }

                    emptyImage.setImageResource(R.drawable.plus_ic_large);
                    emptyTitle.setText(R.string.my_menu_to_try_empty_title);
                    emptyText.setText(R.string.my_menu_to_try_empty_detail_text);

                } else if (id == triedTabId) {

                    if (menuMode != triedTabId) {
                        menuMode = triedTabId;

                        ModelCore.getCore().requestDataSet(TAG, MyMenuFragment.this);
                    }

                    emptyImage.setImageResource(R.drawable.pencil_ic_large);
                    emptyTitle.setText(R.string.my_menu_tried_empty_title);
                    emptyText.setText(R.string.my_menu_tried_empty_detail_text);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }

        });
    }

    @Override
    public void onSubmitReview(long id) {
        // Flips the map pin item's tried flag, then runs reload on this thread with the current
        // menuMode and rebinds through onReady. The item therefore leaves the to-try list at once,
        // without a round trip through ModelCore.
        new MapPinItemSaved(id).toggleTried();

        DataSet set = load();
        onReady(set);
    }

    @Override
    public void onSubmitPOIReview(long id) {
        // Same as onSubmitReview, but for a POI's saved state.
        new POISaved(id).toggleTried();

        DataSet set = load();
        onReady(set);
    }

    @Override
    public DataSet load() {
        // reload never reads its argument, so passing null gives a full rebuild.
        return reload(null);
    }

    @Override
    public DataSet reload(final DataSet oldSet) {
        // Saved and tried ids come from the user database. The app database supplies the ids of
        // models that exist, which are used below to skip saved ids with no model behind them.
        final Database db = DatabaseFactory.getUserDatabase();
        List<Long> toTryIds = MapPinItemSaved.getMenuMapPins(db);
        List<Long> triedIds = MapPinItemSaved.getTriedMapPins(db);
        List<Long> toTryPOIIds = POISaved.getMenuPOIs(db);
        List<Long> triedPOIIds = POISaved.getTriedPOIs(db);

        final Database appDb = DatabaseFactory.getAppDatabase();
        final List<Long> allMapPinItemIds = ModelQueries.getAllMapPinItemIds(appDb);
        final List<Long> allPoiIds = ModelQueries.getAllPOIIds(appDb);

        // An id that is both on the menu and tried belongs only to the tried mode.
        // List.remove(Object) is chosen because tryId is a Long, so it removes by value, not by
        // index, and only the first match. Example: toTry [3, 5, 7] and tried [5] leave toTry [3,
        // 7].
        for (Long tryId : triedIds) {
            if (toTryIds.contains(tryId)) {
                toTryIds.remove(tryId);
            }
        }

        for (Long poiTryId : triedPOIIds) {
            if (toTryPOIIds.contains(poiTryId)) {
                toTryPOIIds.remove(poiTryId);
            }
        }

        List<MyMenuListItem> listItems = new ArrayList<>();

        // Orders rows by title, ignoring case through Locale.US lowercasing, so "apple" sorts
        // before "Banana". Titles must be non-null.
        Comparator itemComparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MyMenuListItem item1 = (MyMenuListItem) o1;
                MyMenuListItem item2 = (MyMenuListItem) o2;
                return item1.getTitle().toLowerCase(Locale.US).compareTo(item2.getTitle().toLowerCase(Locale.US));
            }
        };

        //Build the list from all the various ArrayLists

        if (menuMode == toTryTabId) {
            // Each candidate id is first checked against the app database. A requestModel failure
            // only drops that one row, because the exception is swallowed.
            for (Long itemId : toTryIds) {
                if (allMapPinItemIds.contains(itemId)) {
                    try {
                        MapPinItems item = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, itemId.longValue());
                        POI poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, item.getMapPinId());
                        listItems.add(new MyMenuListItem(item, poi));
                    } catch (Exception e) {
                    }
                }
            }

            for (Long poiId : toTryPOIIds) {
                if (allPoiIds.contains(poiId)) {
                    try {
                        POI poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId.longValue());
                        listItems.add(new MyMenuListItem(poi));
                    } catch (Exception e) {
                    }
                }
            }
        } else if (menuMode == triedTabId) {
            // Same construction as the to-try branch, using the tried id lists.
            for (Long itemId : triedIds) {
                if (allMapPinItemIds.contains(itemId)) {
                    try {
                        MapPinItems item = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, itemId.longValue());
                        POI poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, item.getMapPinId());
                        listItems.add(new MyMenuListItem(item, poi));
                    } catch (Exception e) {
                    }
                }
            }
            for (Long poiId : triedPOIIds) {
                if (allPoiIds.contains(poiId)) {
                    try {
                        POI poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId.longValue());
                        listItems.add(new MyMenuListItem(poi));
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Collections.sort is stable, so rows with equal titles keep their build order: map pin
        // items first, then POIs.
        Collections.sort(listItems, itemComparator);

        return MyMenuListItemDataSet.makeFromMyMenuListItems(listItems);
    }

    @Override
    public void process(DataSet result, Object obj) {
        //Do Nothing
    }

    @Override
    public void onReady(DataSet result) {
        // The cast holds only for sets built by reload through MyMenuListItemDataSet.
        MyMenuListItemDataSet dataSet = (MyMenuListItemDataSet) result;
        adapter = new MyMenuListItemAdapter(dataSet, new MenuReviewCallback() {
            @Override
            public void onClickWriteReview(long modelId, Model.ModelType modelType) {
                Model model;

                // MENU_ITEM and MAP_PIN_ITEM rows both load a MAP_PIN_ITEM model by the same id.
                // The review dialogs get this fragment as callback, so submitting them reaches
                // onSubmitReview or onSubmitPOIReview. Any other type does nothing.
                if (modelType == Model.ModelType.MENU_ITEM || modelType == Model.ModelType.MAP_PIN_ITEM) {
                    try {
                        model = ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, modelId);
                    } catch (Exception e) {
                        return;
                    }

                    ReviewDialogFragment rdf = ReviewDialogFragment.newMenuItemInstance((MapPinItems)model, MyMenuFragment.this);
                    rdf.show(getFragmentManager(), null);

                } else if(modelType == Model.ModelType.POI){
                    try {
                        model = ModelCore.getCore().requestModel(Model.ModelType.POI, modelId);
                    } catch (Exception e) {
                        return;
                    }

                    ReviewPOIDialogFragment rdf = ReviewPOIDialogFragment.newInstance(modelId, ((POI)model).getName(), MyMenuFragment.this);
                    rdf.show(getFragmentManager(), null);
                }
            }

            @Override
            public void onClickViewReview(long modelId, Model.ModelType modelType) {
                // Shows the stored rating and text for the model, passing the row's type so the
                // dialog reads the matching saved record.
                ViewMyReviewDialog rdf = ViewMyReviewDialog.newInstance(modelId, modelType);
                rdf.show(getFragmentManager(), null);
            }
        });
        // Each reload creates a fresh adapter, so no view state carries over from the previous
        // data set.
        this.setListAdapter(adapter);
    }
}
