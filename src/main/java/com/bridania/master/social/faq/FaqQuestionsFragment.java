/*
 * Lists the FAQs of one category and hands a tapped question to the hosting activity through
 * Callback. onViewCreated reads the category ID from the arguments. Each onResume requests a data
 * set keyed by that ID; load() scans every FAQ and keeps the matching ones in sorted order, and
 * onReady binds a fresh QuestionAdapter and click listener. The host must implement Callback,
 * because it is cast to that type in onAttach.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Faq;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaqQuestionsFragment extends BaseFragment implements DataSet.DataSetLoader {

    private static final String TAG = "FaqQuestionsFragment";

    public static final String ARG_FAQ_CAT_TITLE = "FaqCatTitle";
    public static final String ARG_FAQ_CAT_ID = "FaqCatId";

    /**
     * A value of -1 makes load() skip the database and return an empty list.
     */
    private long categoryId;
    private ListView listView;
    private QuestionAdapter adapter;
    private Callback callback;

    public static FaqQuestionsFragment newInstance(String faqCategoryTitle, long faqCategoryId) {
        Bundle args = new Bundle();
        args.putString(ARG_FAQ_CAT_TITLE, faqCategoryTitle);
        args.putLong(ARG_FAQ_CAT_ID, faqCategoryId);
        FaqQuestionsFragment frag = new FaqQuestionsFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolves the host as Callback here so the click listener can call it later;
        // FaqDetailsActivity is one such host.
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_questions_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here, before onResume, which builds the data set key from it.
        categoryId = BundleChecker.getExtraOrThrow(ARG_FAQ_CAT_ID, Long.class, getArguments());
        listView = (ListView)view.findViewById(R.id.faq_questions_listview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key joins the argument name and the ID, so category 42 gives "FaqCatId42" and each
        // category has its own data set. The request repeats on every resume.
        ModelCore.getCore().requestDataSet(ARG_FAQ_CAT_ID + categoryId, this);
    }

    @Override
    public DataSet load() {
        final List<Faq> questions = new ArrayList<>();

        if (categoryId != -1) {
            // Every FAQ ID in the database is fetched and each model is loaded through ModelCore,
            // then filtered by category in memory. A FAQ that fails to load is skipped.
            final List<Long> faqIds = ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase());
            final ModelCore core = ModelCore.getCore();

            for (long id : faqIds) {
                try {
                    final Faq faq = (Faq) core.requestModel(Model.ModelType.FAQ, id);
                    if (faq.getCategoryId() == categoryId) {
                        questions.add(faq);
                    }
                } catch (Exception e) {
                    // We do nothing with the exception
                }
            }
        }

        Collections.sort(questions, new Comparator<Faq>() {
            @Override
            public int compare(Faq fa, Faq fb) {
                // Sorts by category sort order first and then by the FAQ's own sort order; for
                // example, (1,5) comes before (2,0), and (1,2) comes before (1,5).
                int catDif = fa.getCategorySortOrder() - fb.getCategorySortOrder();

                if (catDif != 0) {
                    return catDif;
                }

                return (int)(fa.getSortOrder() - fb.getSortOrder());
            }
        });

        return new QuestionDataSet(questions);
    }

    @Override
    public void onReady(DataSet dataSet) {
        if (getActivity() == null) {
            return;
        }

        final QuestionDataSet data = (QuestionDataSet)dataSet;
        // A new adapter and listener are installed on every onReady, so each resume replaces the
        // previous binding.
        adapter = new QuestionAdapter(data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The listener reads the adapter field at click time, so it uses the most recently
                // installed adapter.
                final Faq faq = adapter.getQuestion(position);
                callback.showFaqDetails(faq.getTitle(), faq.getId());
            }
        });
    }

    @Override
    public void process(DataSet dataSet, Object modelOrData) {
        // Do nothing
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // Returns the data set unchanged, so a reload runs no new scan.
        return dataSet;
    }

    /**
     * Implemented by the host activity, which receives the title and FAQ ID of the tapped
     * question.
     */
    public interface Callback {

        void showFaqDetails(String faqTitle, long faqId);

    }

    private final class QuestionAdapter extends LifeCycleAdapter {

        private LayoutInflater inflater;
        private QuestionDataSet dataSet;

        public QuestionAdapter(QuestionDataSet dataSet) {
            this.dataSet = dataSet;
        }

        public final int getCount() {
            return dataSet.questions.size();
        }

        public final Faq getQuestion(int position) {
            return dataSet.questions.get(position);
        }

        public final Object getItem(int position) {
            return getQuestion(position);
        }

        public final long getItemId(int position) {
            return dataSet.questions.get(position).getId();
        }

        public final View getView(int index, View view, ViewGroup parent) {
            final Faq faq = getQuestion(index);

            // Rows are recycled, and the inflater is created once from the parent's context.
            if (view == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                view = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            ((TextView)view.findViewById(R.id.faq_list_item_txt)).setText(faq.getTitle());
            // Each row also carries its Faq as the view tag.
            view.setTag(faq);

            return view;
        }

    }

    private static final class QuestionDataSet implements DataSet {

        public List<Faq> questions;

        public QuestionDataSet(List<Faq> questions) {
            this.questions = questions;
        }

    }

}
