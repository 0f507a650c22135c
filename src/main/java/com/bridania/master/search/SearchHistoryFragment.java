/*
 * Shows two lists: recent searches for the active app, read from the local search database, and
 * trending searches fetched from the universal search API. Both sections start hidden and appear
 * only once they have items. The trending request runs on a new thread and delivers on the main
 * thread to SearchHistoryResponseConsumer or SearchHistoryErrorConsumer. Those consumers reach
 * into the package-visible trending views and listener. Taps in either list go to the host
 * activity.
 */
package com.bridania.master.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.TrendingSearchTerm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryFragment extends BaseFragment {
    private static final String TAG = "SearchHistoryFragment";

    /**
     * Created in onCreate, so it exists before onViewCreated adds the trending request.
     */
    private CompositeDisposable disposables;

    private LinearLayout recentLayout;
    private RecyclerView recentRecyclerView;
    /**
     * Package-visible so the trending consumers can show, hide and fill this section.
     */
    LinearLayout trendingLayout;
    RecyclerView trendingRecyclerView;

    /**
     * Set in onAttach from the host activity; item taps in both lists are forwarded here.
     */
    OnSearchItemSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recentLayout = view.findViewById(R.id.recent_layout);
        trendingLayout = view.findViewById(R.id.trending_layout);
        recentRecyclerView = view.findViewById(R.id.recent_recycler_view);
        trendingRecyclerView = view.findViewById(R.id.trending_recycler_view);
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        trendingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recentLayout.setVisibility(View.GONE);
        // Both sections stay hidden until their data arrives, so a section is shown only when it
        // has items.
        trendingLayout.setVisibility(View.GONE);
        updateHistory();

        String trendingSearchesUrl = buildTrendingSearchesUrl();
        Disposable disposable = FestApiClient.getInstance().getService().getTrendingSearches(trendingSearchesUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SearchHistoryResponseConsumer(this), new SearchHistoryErrorConsumer(this));
        // Tracking the subscription lets onDestroy cancel it before the fragment's views are gone.
        disposables.add(disposable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSearchItemSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host without the listener
            // interface fails at attach time rather than on the first tap.
            throw new ClassCastException(activity.toString() + " must implement OnSearchItemSelectedListener");
        }
    }

    private String buildTrendingSearchesUrl() {
        String serverUrl = PreferencesFactory.getActiveAppPreferences().getUniversalSearchApiUrl();
        // The path is appended directly, so the stored base URL must already end with a slash; the
        // limit asks for at most three popular terms.
        return serverUrl + "popular?limit=3";
    }

    public void updateHistory() {
        SearchDatabaseHelper helper = new SearchDatabaseHelper(getContext());
        // History is scoped to the active app id, and only the first column of each row is read as
        // the term.
        Cursor cursor = helper.getSearchHistory(PreferencesFactory.getGlobalPreferences().getActiveAppId());

        ArrayList<String> recent = new ArrayList<>();

        if (cursor != null) {
            try {
                // On an empty cursor moveToFirst returns false and no row is read; the finally
                // block closes the cursor even if a read throws.
                if (cursor.moveToFirst()) {
                    do {
                        recent.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        if (recent.size() > 0) {
            recentLayout.setVisibility(View.VISIBLE);
            SearchHistoryAdapter adapter = new SearchHistoryAdapter(recent, new OnSearchItemSelectedListener() {
                @Override
                public void onItemSelected(String searchTerm) {
                    listener.onItemSelected(searchTerm);
                }
            });
            recentRecyclerView.setAdapter(adapter);
        } else {
            recentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a JSON object whose "popular" array holds the terms and maps that array to
     * TrendingSearchTerm objects with Gson. Any failure while parsing, such as invalid JSON or a
     * missing "popular" key, is printed and turned into an empty list, which the caller treats as
     * no results.
     */
    final ArrayList<TrendingSearchTerm> parseTrendingSearches(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray popularArray = responseObject.getJSONArray("popular");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type Gson needs to build
            // TrendingSearchTerm items.
            Type listType = new TypeToken<List<TrendingSearchTerm>>() {
            }.getType();
            return (ArrayList<TrendingSearchTerm>) gson.fromJson(popularArray.toString(), listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // Disposing before super cancels a pending trending request, so its consumers never touch
        // this fragment's views afterwards.
        disposables.dispose();
        super.onDestroy();
    }
}
