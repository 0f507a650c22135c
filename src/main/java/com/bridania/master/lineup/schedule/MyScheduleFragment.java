package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.userdb.ScheduledEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The events the user put on the schedule, by day and time. With schedule sync enabled, a banner
 * offers the sync login, and pulling the list down syncs the schedule with the server.
 */
public class MyScheduleFragment extends BaseListFragment implements DataSet.DataSetLoader, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "MyScheduleFragment";

    ListView listView;
    View syncBannerView;
    SwipeRefreshLayout swipeRefreshLayout;

    private EventsAdapter adapter;
    private EventTypeFilteringManager eventTypeFilter;
    private CompositeDisposable disposables;

    public static MyScheduleFragment newInstance() {
        MyScheduleFragment fragment = new MyScheduleFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_schedule_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables = new CompositeDisposable();

        Bundle args = getArguments();
        eventTypeFilter = new EventTypeFilteringManager(
                args == null ? null : args.getLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS),
                args == null ? null : args.getString(EventTypeFilteringManager.EVENT_FILTER_TYPE));

        listView = getListView();
        view.findViewById(R.id.my_schedule_browse_lineup).setOnClickListener(this);

        boolean syncEnabled = PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.my_schedule_swipe_refresh);
        swipeRefreshLayout.setEnabled(syncEnabled);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The list sits in a frame with the empty view, so the list decides when it can scroll up.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> listView.canScrollVertically(-1));

        if (syncEnabled && !PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            syncBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.my_schedule_sync_banner, listView, false);
            syncBannerView.setOnClickListener(this);
            listView.addHeaderView(syncBannerView, null, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ModelCore.getCore().requestDataSet("MySchedule", this);
    }

    @Override
    public void onDestroyView() {
        disposables.dispose();
        super.onDestroyView();
    }

    @Override
    public DataSet load() {
        List<Long> eventIds = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());
        EventsDataSet dataSet = EventsDataSet.makeWithEventIds(eventIds, eventTypeFilter, DatabaseFactory.getAppDatabase(), true);
        Collections.sort(dataSet.eventList, (a, b) -> Long.compare(a.getStart(), b.getStart()));
        return dataSet;
    }

    @Override
    public DataSet reload(DataSet previous) {
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object param) {
    }

    @Override
    public void onReady(DataSet data) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        if (adapter != null) {
            adapter.onPause();
        }
        adapter = new EventsAdapter((EventsDataSet) data);
        adapter.onResume();

        List separatorFactories = new ArrayList<>();
        separatorFactories.add(new EventDaySeparatorFactory(getActivity()));
        separatorFactories.add(new EventTimeSeparatorFactory(getActivity()));
        setListAdapter(new SeparatorAdapter<Event>(adapter, separatorFactories));
    }

    @Override
    public void onClick(View view) {
        if (view == syncBannerView) {
            showSyncLogin();
        } else if (view.getId() == R.id.my_schedule_browse_lineup) {
            if (getActivity() instanceof ScheduleCallback) {
                ((ScheduleCallback) getActivity()).onClickLineup();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            syncSchedule(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            showSyncLogin();
        }
    }

    /**
     * Posts the schedule and applies the reply; the spinner dialog (or the pull indicator) shows
     * until it is done.
     */
    void syncSchedule(boolean showDialog) {
        ProgressSpinnerDialog spinner = null;
        if (showDialog) {
            spinner = new ProgressSpinnerDialog();
            spinner.show(getFragmentManager(), "ProgressSpinnerDialog");
        }
        disposables.add(ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new ScheduleRefreshAction(this, showDialog, spinner))
                .subscribe(new SyncResponseConsumer(this), new SyncErrorConsumer(this)));
    }

    /** NOVA mode asks for user name and password; other modes let the user pick the account. */
    private void showSyncLogin() {
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA) {
            showUserPassDialog();
        } else {
            DoStuffLoginDialogFragment loginDialogFragment = new DoStuffLoginDialogFragment();
            loginDialogFragment.setTargetFragment(this, DoStuffLoginDialogFragment.REQUEST_CODE);
            loginDialogFragment.show(getFragmentManager(), DoStuffLoginDialogFragment.TAG);
        }
    }

    private void showUserPassDialog() {
        UserPassDialogFragment loginDialogFragment = new UserPassDialogFragment();
        loginDialogFragment.setTargetFragment(this, UserPassDialogFragment.REQUEST_CODE);
        loginDialogFragment.show(getFragmentManager(), UserPassDialogFragment.TAG);
    }

    void showSyncRetryDialog(int retryType) {
        SyncRetryDialogFragment dialogFragment = SyncRetryDialogFragment.newInstance(retryType);
        dialogFragment.setTargetFragment(this, SyncRetryDialogFragment.REQUEST_CODE);
        dialogFragment.show(getFragmentManager(), SyncRetryDialogFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DoStuffLoginDialogFragment.REQUEST_CODE:
                int accountType = data.getIntExtra(DoStuffLoginDialogFragment.ACCOUNT_TYPE, 0);
                if (accountType == DoStuffLoginDialogFragment.FACEBOOK_ACCOUNT) {
                    FacebookFragment.getInstance(getFragmentManager()).loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                        @Override
                        public void onFinished() {
                            syncSchedule(true);
                        }

                        @Override
                        public void onError() {
                            showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
                        }

                        @Override
                        public void onCanceled() {
                        }
                    });
                } else if (accountType == DoStuffLoginDialogFragment.DOSTUFF_ACCOUNT) {
                    showUserPassDialog();
                }
                break;
            case UserPassDialogFragment.REQUEST_CODE:
                syncSchedule(true);
                break;
            case SyncRetryDialogFragment.REQUEST_CODE:
                int action = data.getIntExtra(SyncRetryDialogFragment.ACTION, 0);
                if (action == SyncRetryDialogFragment.AUTHENTICATION_FAILED) {
                    showSyncLogin();
                } else if (action == SyncRetryDialogFragment.GENERAL_FAILED) {
                    syncSchedule(true);
                }
                break;
            default:
                break;
        }
    }
}
