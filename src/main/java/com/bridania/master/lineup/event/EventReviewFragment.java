/*
 * Shows the text reviews of one event and lets the user start writing a new one. The event comes
 * from newInstance or, after recreation, from ModelCore by the id kept in the arguments.
 * onViewCreated fills the header and runs an EventReviewFetcher; when that finishes, the fragment
 * asks ModelCore for the data set "EVENT" plus the id and serves as its loader. load reads the
 * reviews from the app database, sorts them and keeps them in reviewsDataSet; onReady drops
 * reviews without text and binds the list, and onResume binds the kept set again.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.profile.ReviewsAdapter;
import com.bridania.master.profile.ReviewsDataSet;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Review list for each event
 *
 */
public class EventReviewFragment extends BaseFragment implements DataSet.DataSetLoader {

    public static final String TEST_EVENT_ID = "13180";
    public static final int REQUEST_REVIEW = 1;
    private static final String ARG_EVENT_ID = "event_id";

    /**
     * Non-null after onCreate unless the model request failed; onViewCreated, load and onClick all
     * dereference it.
     */
    private Event event;
    private ListView reviewListView;
    private ReviewsAdapter reviewsAdapter;
    /**
     * Last set built by load, which onResume uses to bind the list again without a new query.
     */
    private ReviewsDataSet reviewsDataSet;
    /**
     * Set in onAttach; onClick forwards write-review clicks to it.
     */
    private Callback callback;

    public interface Callback {
        void onClickWriteReview(Event event, long eventId);
    }


    /**
     * The event is held in a field and its id in the arguments, from which a fragment recreated by
     * the system loads it again before onViewCreated, load and onClick run.
     */
    public static EventReviewFragment newInstance(Event event) {
        final EventReviewFragment fragment = new EventReviewFragment();
        if (event == null) {
            throw new NullPointerException("You must provide a non null event to initialize the EventReviewFragment");
        }
        final Bundle args = new Bundle();

        args.putLong(ARG_EVENT_ID, event.getId());
        fragment.setEvent(event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores what castActivity returns for the Callback type, so the host activity receives
        // onClickWriteReview.
        callback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets here without an event, and it requests the event by the
        // id saved in newInstance. If the request throws, the stack trace is printed and event
        // stays null.
        if (event == null) {
            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, getArguments().getLong(ARG_EVENT_ID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_event_review_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reviewListView = (ListView) view.findViewById(R.id.event_review_list_view);
        final TextView textEventName = (TextView) view.findViewById(R.id.event_review_name);
        textEventName.setText(event.getTitle());
        final TextView textEventData = (TextView) view.findViewById(R.id.event_review_date);
        textEventData.setText(Utils.getNewsDate(event.getStart()));
        // Sends clicks on the write-review container to onClick below.
        registerForClickListener(new int[]{R.id.event_review_write_review_container});

        final EventReviewFetcher reviewFetcher = new EventReviewFetcher(new EventReviewFetcher.EventReviewCallback() {
            @Override
            public void finished() {
                // The key is "EVENT" followed by the id, such as "EVENT42" for event 42; this
                // fragment's load supplies the contents.
                final String dataSetId = "EVENT" + event.getId();
                ModelCore.getCore().requestDataSet(dataSetId, EventReviewFragment.this);
            }
        });

        // The event id is the fetcher's only argument; finished runs when it completes.
        Utils.executeSafely(reviewFetcher, new Long[] {event.getId()});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until load has run at least once, so the first resume binds nothing here.
        if (reviewsDataSet != null) {
            onReady(reviewsDataSet);
        }
    }

    /**
     * Handle all click events here
     *
     * @param view
     *         {@link android.view.View} instance being clicked.
     */
    @Override
    public void onClick(final View view) {
        final int view_id = view.getId();
        switch (view_id) {
            case R.id.event_review_write_review_container:
                callback.onClickWriteReview(event, event.getId());
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public DataSet load() {

        final ReviewsDataSet dataSet = new ReviewsDataSet();
        final List<ReviewModel> reviewModelList = ModelQueries.getReviewsByEvent(DatabaseFactory.getAppDatabase(), event.getId());
        dataSet.reviewList = reviewModelList;

        Collections.sort(dataSet.reviewList, new Comparator() {
            @Override
            public int compare(final Object obj_a, final Object obj_b) {

                final ReviewModel review_a = (ReviewModel) obj_a;
                final ReviewModel review_b = (ReviewModel) obj_b;

                // Sorts newest first. If a is at 100 and b is at 200, the difference is 100 and
                // the result is 1, so a goes after b. Taking the sign avoids casting the long
                // difference to int, which could overflow.
                final long b_compared_to_a = review_b.getReviewDateTime() - review_a.getReviewDateTime();

                return b_compared_to_a > 0 ? 1 : (b_compared_to_a < 0 ? -1 : 0);
            }
        });

        // Cached so that onResume can show these reviews again.
        reviewsDataSet = dataSet;

        return dataSet;
    }

    @Override
    public void process(final DataSet dataSet, final Object requestObject) {
    }

    @Override
    public DataSet reload(final DataSet dataSet) {
        // A null previous set gives null; any other set leads to a fresh query and sort.
        if (dataSet == null) {
            return null;
        }
        return load();
    }

    @Override
    public void onReady(final DataSet dataSet) {
        // Returns when the fragment is no longer attached to an activity, and leaves the list
        // untouched.
        if (getActivity() == null) {
            return;
        }

        final ReviewsDataSet reviews = (ReviewsDataSet) dataSet;

        // An empty set also returns early, so any adapter already bound stays in place.
        if (reviews == null || reviews.reviewList.isEmpty()) {
            return;
        }

        // Removes all reviews without message text.
        for (int i = 0; i < reviews.reviewList.size(); i++) {
            // Text that is empty or reads "null" in any letter case counts as missing. Removing an
            // item shifts the next one into slot i, so i steps back to check it. When onResume
            // passes the cached set, this changes the cached list itself.
            if (TextUtils.isEmpty(reviews.reviewList.get(i).getReviewText())
                    || reviews.reviewList.get(i).getReviewText().equalsIgnoreCase("null")) {
                reviews.reviewList.remove(i);
                i--;
            }
        }

        reviewsAdapter = new ReviewsAdapter(reviews);
        reviewListView.setAdapter(reviewsAdapter);
    }

    public void filterReviews(final ReviewsDataSet reviewsDataSet) {

        // Same removal as in onReady, except that "null" must match exactly in lower case and
        // empty text is detected by its length.
        for (int i = 0; i < reviewsDataSet.reviewList.size(); i++) {
            final String reviewText = reviewsDataSet.reviewList.get(i).getReviewText();
            if (reviewText.length() <= 0 || "null".equals(reviewText)) {
                reviewsDataSet.reviewList.remove(i);
                i--;
            }
        }

    }

    public void setEvent(final Event event) {
        this.event = event;
    }

}
