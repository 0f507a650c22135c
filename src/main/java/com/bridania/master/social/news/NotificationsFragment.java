/*
 * Shows the notifications list. On every resume it asks the model core for a data set with this
 * fragment as loader. load gathers the notification news, sorts it newest first and marks
 * notifications read. onReady binds the result to a single adapter, toggles the empty layout and
 * hides the progress bar.
 */
package com.bridania.master.social.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationsFragment extends BaseListFragment implements DataSet.DataSetLoader {
	
	public static final String TAG = "NotificationsFragment";

	private LinearLayout emptyLayout;
	private ProgressBar progressBar;

	private NotificationsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate( R.layout.notifications_fragment, container, false );
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public DataSet load() {
		ModelCore.purgeCache();
		ModelCore core = ModelCore.getCore();
		NewsAdapter.NewsDataSet result = new NewsAdapter.NewsDataSet();

        String notificationFeedIdsString = Utils.getNotificationFeedIdsString();
        List<Long> newsIds = ModelQueries.getAllNotifications(notificationFeedIdsString);
        for(long id : newsIds) {
            // An id whose model fails to load is dropped without notice, so the list can be
            // shorter than newsIds.
            try {
                result.list.add((News) core.requestModel(Model.ModelType.NEWS, id));
            } catch (Exception e) {
            }
        }

		Collections.sort(result.list, new Comparator<News>() {
			@Override
			public int compare(News lhs, News rhs) {
				// Sorts newest first: lhs created 100 and rhs created 200 gives 100, so lhs sorts
				// after rhs.
				return (int) (rhs.getCreatedDate() - lhs.getCreatedDate());
			}
		});

        // Runs only after the list has been built from the models.
        ModelQueries.setAllNotificationsToRead(notificationFeedIdsString);
		return result;
	}

	@Override
	public DataSet reload(DataSet dataSet) {
		return load();
	}

	@Override
	public void onReady(DataSet dataSet) {
		// The result can arrive after the fragment has left its activity; nothing is bound then.
		if (getActivity() == null) {
			return;
		}

		final NewsAdapter.NewsDataSet dataSetNews = (NewsAdapter.NewsDataSet) dataSet;

		// The first result creates the adapter; later results reuse it, and notify explicitly
		// because setData does not.
		if (adapter == null) {
			adapter = new NotificationsAdapter(getActivity(), dataSetNews);
			this.setListAdapter(adapter);
		} else {
			adapter.setData(dataSetNews);
			adapter.notifyDataSetChanged();
		}

		if (dataSetNews.list.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requested on every resume, so the list reloads each time the fragment comes back into
		// view.
		ModelCore.getCore().requestDataSet(TAG, this);
	}

	@Override
	public void process(DataSet dataSet, Object object) { }
	
}
