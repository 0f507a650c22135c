/*
 * Shows FAQ categories as a list and routes a tap to FaqDetailsActivity. onViewCreated asks
 * ModelCore for the "FAQCategories" data set, with this fragment as the loader. load() reads the
 * categories from the app database, applies an optional single-category filter from the arguments,
 * sorts them, counts each category's FAQs and drops the empty ones. onReady then hides the
 * progress bar and either binds a CategoryAdapter or shows the empty layout. The per-category
 * counts stored in the data set let a tap choose between the question list and a direct details
 * screen without another count query.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FaqCategoriesFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Argument key for a category ID stored as a long; when it is present and not -1, load() keeps
     * only that category.
     */
    public static final String ARG_CATEGORY_FILTER = "FAQ_CAT_FILTER";

    private static final String TAG = "FaqCategoriesFragment";

    private LinearLayout emptyLayout;
    private CategoryAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Checked in onViewCreated to decide whether the progress bar is shown.
     */
    private boolean dataLoaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bridania_faq_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requests the data set under the fixed key "FAQCategories"; this fragment acts as the
        // loader and supplies load(), onReady(), process() and reload().
        ModelCore.getCore().requestDataSet("FAQCategories", this);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The category and its count both come from the adapter's data set. load() put a count
        // into the map for every category it kept, so a listed category has an entry.
        final FaqCategory cat = adapter.getCategory(position);
        final CategoryAdapter adpt = adapter;
        final int catFaqCount = adpt.dataSet.countsByCategoryId.get(adpt.getCategory(position).getId());

        // Don't do anything if the category is empty
        if (catFaqCount == 0)
            return;

        // If the category has only 1 FAQ, directly display the details screen
        if (catFaqCount == 1) {
            // The database is queried here only for a one-FAQ category, and the single FAQ's own
            // title and ID are passed on so the details screen opens directly.
            final List<Faq> faqs = ModelQueries.getAllFaqsForCategory(DatabaseFactory.getAppDatabase(), cat.getId());
            final Faq faq = faqs.get(0);
            startDetails(faq.getTitle(), faq.getId(), FaqDetailsActivity.SCREEN_DETAILS);
        } else {
            // 2+ FAQs in this category. Display a list of questions.
            startDetails(cat.getName(), cat.getId(), FaqDetailsActivity.SCREEN_QUESTIONS);
        }
    }

    /**
     * Packs the ID, title and screen mode into the extras that FaqDetailsActivity reads in
     * onCreate. The ID is a FAQ ID for SCREEN_DETAILS and a category ID for SCREEN_QUESTIONS.
     */
    private void startDetails(String title, long id, int screen) {
        final Intent intent = new Intent(getActivity(), FaqDetailsActivity.class);

        intent.putExtra(FaqDetailsActivity.INTENT_ID, id);
        intent.putExtra(FaqDetailsActivity.INTENT_TITLE, title);
        intent.putExtra(FaqDetailsActivity.INTENT_SCREEN, screen);

        startActivity(intent);
    }

    /**
     * Builds the data set in four steps: fetch all categories, optionally filter them, sort them,
     * then count the FAQs per category and drop the empty ones.
     */
    @Override
    public DataSet load() {
        final CategoryDataSet data = new CategoryDataSet();
        data.categories = ModelQueries.getAllFaqCategories(DatabaseFactory.getAppDatabase());
        // -1 means no filter, and it is also the default when the argument is absent.
        long filterId = -1;

        if (getArguments() != null) {
            filterId = getArguments().getLong(ARG_CATEGORY_FILTER, -1);
        }

        if (filterId != -1) {
            // When a filterId is specified, remove all categories from the data set
            // that are not that category.
            for (int i = 0; i < data.categories.size(); i++) {
                final FaqCategory cat = data.categories.get(i);
                if (cat.getId() != filterId) {
                    data.categories.remove(cat);
                    // Removing an element shifts the next one into index i, so i is stepped back
                    // to examine it; for example, removing index 2 of 5 moves the old index 3 to
                    // index 2.
                    i--;
                }
            }
        }

        Collections.sort(data.categories, new Comparator<FaqCategory>() {
            @Override
            public int compare(FaqCategory ca, FaqCategory cb) {
                // Ascending by sort order; the long difference is narrowed to int, so orders 3 and
                // 7 give -4 and 3 comes first.
                return (int)(ca.getSortOrder() - cb.getSortOrder());
            }
        });

        // Prepare a map of FAQ counts by category ID, so we don't have to query
        // the DB until the user clicks on one of the categories.
        data.countsByCategoryId = new HashMap<>(data.categories.size());

        // An explicit iterator is used so that it.remove() can delete categories during the
        // traversal.
        final Iterator<FaqCategory> it = data.categories.iterator();

        while (it.hasNext()) {
            final FaqCategory cat = it.next();
            final int count = ModelQueries.getFaqCategoryCount(DatabaseFactory.getAppDatabase(), cat.getId());
            if (count == 0) {
                // Remove any FAQ categories that have 0 FAQs
                it.remove();
            } else {
                data.countsByCategoryId.put(cat.getId(), count);
            }
        }

        return data;
    }

    @Override
    public void onReady(DataSet dataSet) {
        // Returns early when the fragment is detached, before any view is touched.
        if (getActivity() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        dataLoaded = false;

        final CategoryDataSet data = (CategoryDataSet)dataSet;

        // An empty list shows emptyLayout and leaves the list adapter untouched.
        if(data.categories.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            // The adapter is created once and keeps the data set it was built with; later calls
            // only notify it, so a different data set object passed here is not bound.
            if (adapter == null) {
                adapter = new CategoryAdapter(data);
                setListAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void process(DataSet dataSet, Object modelOrData) {
        // Not implemented
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // Hands back the same data set unchanged, so a reload runs no new query.
        return dataSet;
    }

    /**
     * Exposes the data set's category list to the ListView. Positions map straight to list
     * indices, and item IDs are category IDs.
     */
    private final class CategoryAdapter extends LifeCycleAdapter {

        private CategoryDataSet dataSet;
        private LayoutInflater inflater;

        public CategoryAdapter(CategoryDataSet dataSet) {
            this.dataSet = dataSet;
        }

        public final int getCount() {
            return dataSet.categories.size();
        }

        public final FaqCategory getCategory(int position) {
            return dataSet.categories.get(position);
        }

        public final Object getItem(int position) {
            return getCategory(position);
        }

        public final long getItemId(int position) {
            return dataSet.categories.get(position).getId();
        }

        public final View getView(int index, View view, ViewGroup parent) {
            final FaqCategory cat = getCategory(index);

            // Rows are recycled: a new row is inflated only when no convertView is offered, and
            // the inflater is created lazily from the parent's context.
            if (view == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                view = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            ((TextView)view.findViewById(R.id.faq_list_item_txt)).setText(cat.getName());

            return view;
        }

    }

    /**
     * Result of load(): the sorted and filtered categories, plus a FAQ count for each one kept.
     */
    private static final class CategoryDataSet implements DataSet {

        public List<FaqCategory> categories;

        // Category IDs mapped to the number of FAQs they hold.
        public HashMap<Long, Integer> countsByCategoryId;

    }

}
