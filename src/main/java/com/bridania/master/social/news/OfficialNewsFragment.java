/*
 * Lists the app's own news feed newest first, under a header with a title and today's date. On
 * every resume it asks the model core for a data set with this fragment as loader. load keeps only
 * news whose feed id matches the feed looked up for the app id. onReady replaces the adapter with
 * a new NewsAdapter, pausing the old one before resuming the new one. Tapping a row opens the
 * detail screen and records in private preferences that the item was opened.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfficialNewsFragment extends BaseListFragment implements DataSet.DataSetLoader {
	
	public static final String TAG = "OfficialNewsFragment";
	
	public static final String ARG_EXCLUDE_PUSH = "EXCLUDE_PUSH";
	
	public static final String PREFS_NAME = "NEWS_PREFS";
	/**
	 * Prefix for per-item opened flags; the full key is the prefix plus the row id, for example
	 * "news_id_42".
	 */
	public static final String PREFS_KEY = "news_id_";
	
	private NewsAdapter adapter;

	protected TextView newsHeaderTitle;
	protected TextView newsHeaderDetail;
	
	private View header;
	
	private LinearLayout emptyLayout;

	public SharedPreferences mPrefs;

    /**
     * Set once data has arrived, so a recreated view does not show the progress bar again.
     */
    private boolean dataLoaded = false;
	private ProgressBar progressBar;

	@Override
	public void onAttach(Activity activity)	{
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// A fresh header is inflated with each view creation and added to the list in
		// onViewCreated.
		header = inflater.inflate(R.layout.news_header, null);
		return inflater.inflate(R.layout.news_activity, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        if (!dataLoaded) progressBar.setVisibility(View.VISIBLE);
		
		mPrefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		//Preserve the listAdapter through activity recreation
		ListAdapter adapter = null;
		// The adapter is detached so that addHeaderView below runs with no adapter set, which
		// older ListView versions require.
		if(getListAdapter() != null)
		{
			adapter = getListAdapter();
			setListAdapter(null);
		}
		//Create and add header to this view
		String headerText = "";

		// The postfix is appended only when the custom overlay text is turned off.
		if ( ! PreferencesFactory.getActiveAppPreferences().showCustomNewsOverlayText() ) {
			headerText = getString( R.string.news_header_title ) + " " + getString( R.string.news_header_title_postfix );
		} else {
			headerText = getString( R.string.news_header_title );
		}

		// The current time is passed in seconds since the epoch.
		String dateText = Utils.getNewsDate(System.currentTimeMillis() / 1000);

		newsHeaderTitle = (TextView)getHeader().findViewById(R.id.header_title_text);
		newsHeaderTitle.setText(headerText);
		newsHeaderDetail = (TextView)getHeader().findViewById(R.id.header_detail_text);
		newsHeaderDetail.setText(dateText);
		// Passing false makes the header unselectable.
		getListView().addHeaderView(getHeader(), null, false);

		// The empty view gets the same title and date, so the empty state looks like the filled
		// list. From here on, both header fields point at the empty view's text views, so the
		// empty view must contain those ids.
		newsHeaderTitle = (TextView)getListView().getEmptyView().findViewById(R.id.header_title_text);
		newsHeaderTitle.setText(headerText);
		newsHeaderDetail = (TextView)getListView().getEmptyView().findViewById(R.id.header_detail_text);
		newsHeaderDetail.setText(dateText);
		
		//re-set adapter after other view creation methods if it was set
		if(adapter != null)
		{
			this.setListAdapter(adapter);
		}
	}
	
	@Override
	public void onPause() {
		if ( adapter != null ) {
			// Each adapter is paused here and resumed when it is created in onReady.
			adapter.onPause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		
		if ( adapter != null ) {
			adapter.notifyDataSetChanged();
		}

		// Loading is requested before the superclass resume; the result arrives through onReady.
		ModelCore.getCore().requestDataSet(TAG, this);
		super.onResume();

		AnalyticsManagerVersion4.trackScreenView(getActivity(), "News & Social: News");
	}
	
	protected View getHeader()
	{
		return header;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent startNewsItem = new Intent(getActivity(), NewsDetailActivity.class);
		// The list's row id is passed on as the news id.
		startNewsItem.putExtra("news_id", id);
		startActivity(startNewsItem);
		
		// commit writes synchronously before returning.
		mPrefs.edit().putBoolean(PREFS_KEY + id, true).commit();
	}
	
	@Override
	public DataSet load() {
		ModelCore core = ModelCore.getCore();
		NewsAdapter.NewsDataSet result = new NewsAdapter.NewsDataSet();
		final long newsFeedId;
		
		List<Long> newsIds = ModelQueries.getAllNews();

		// Resolves the feed belonging to the active app; only news from that feed is kept.
		newsFeedId = ModelQueries.getNewsFeedId(PreferencesFactory.getActiveAppPreferences().getAppId());
		
		for(long id : newsIds) {
			try {
				News news = (News) core.requestModel(Model.ModelType.NEWS, id);
				// The primitive feed id is boxed, so Long.equals compares values, not references.
				if(Long.valueOf(news.getFeedId()).equals(newsFeedId))
				{
					result.list.add(news);
				}
			} catch (Exception e) {
			}
		}
		
		Collections.sort(result.list, new Comparator<News>() {
    		@Override
				public int compare(News lhs, News rhs) {
    			// Newest first: lhs created 100 and rhs created 200 gives 100, so lhs sorts after
    			// rhs.
    			return (int) (rhs.getCreatedDate() - lhs.getCreatedDate());
				}
		});
		
		return result;
	}

	@Override
	public DataSet reload(DataSet dataSet) {
		return load();
	}

	@Override
	public void onReady(DataSet dataSet) {
		if (getActivity() == null) {
			return;
		}

        // Cleared and dataLoaded set before the data is examined, so the spinner stops even for an
        // empty result.
        progressBar.setVisibility(View.GONE);
        dataLoaded = true;

		final NewsAdapter.NewsDataSet dataSetNews = (NewsAdapter.NewsDataSet) dataSet;

		// The empty layout is shown here when the list is empty.
		if(dataSetNews.list.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		
		//in onResume adapter is already created and then if we load data again we get a new instance of the adapter which
		//then we have to hook up to the UI after calling onPause to clean up the previous adapter.
		if ( adapter != null ) {
			adapter.onPause();
		}
		
		adapter = new NewsAdapter(getActivity(), dataSetNews);
		// The new adapter is resumed before it is attached, balancing the onPause calls on the old
		// one.
		adapter.onResume();
		this.setListAdapter(adapter);
	}

	@Override
	public void process(DataSet dataSet, Object object) { }
}
