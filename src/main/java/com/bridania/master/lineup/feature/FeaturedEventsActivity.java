/*
 * Shows featured events in a ListView. Each resume asks ModelCore for the "FeaturedEvents" data
 * set with this activity as the loader. load() builds an EventsDataSet from the featured events'
 * ids, and onReady() installs a fresh EventsAdapter. Tapping a row looks up the artist for that
 * row's id in the app database and opens the artist detail screen, while the tickets action opens
 * the configured ticket URL in a WebActivity. onCreate runs before onResume, so the list view is
 * already found when the request is made.
 */
package com.bridania.master.lineup.feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.Event;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class FeaturedEventsActivity extends BaseActivity implements DataSet.DataSetLoader {
    /**
     * Kept so the previous adapter can be paused before a new one replaces it in onReady.
     */
    private EventsAdapter adapter = null;
    private ListView listViewresult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.featured_events_activity);
        setDrawerAllEnabled(false);

        listViewresult = (ListView) findViewById(R.id.featured_events_activity_list_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, passing this activity as the loader that builds and receives
        // the set.
        ModelCore.getCore().requestDataSet("FeaturedEvents", this);
    }

    @Override
    public void onClickTickets(View v) {
        Intent intent = WebActivity.createIntent(this, PreferencesFactory.getActiveAppPreferences().getTicketUrl(), getString(R.string.tickets_title));
        startActivity(intent);
    }

    /**
     * Processed results are not used here; the list is built only in onReady.
     */
    @Override
    public void process(DataSet dataSet, Object result) {

    }

    @Override
    public DataSet load() {
        final List<FeaturedEvent> featuredEvents = FeaturedEvent.getFeaturedEvents();

        List<Long> eventIds = new ArrayList<Long>();
        for (final FeaturedEvent featuredEvent : featuredEvents) {
            try {
                // A failure to get the model or read its title is printed and ignored. The id
                // below is added either way, so the data set keeps one id per featured event, in
                // the same order.
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, featuredEvent.getEventId());
                event.getTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            eventIds.add(featuredEvent.getEventId());
        }
        DataSet dataSet = EventsDataSet.makeWithEventIds(eventIds, DatabaseFactory.getAppDatabase(), false);
        return dataSet;
    }

    @Override
    public DataSet reload(DataSet oldOne) {
        // Reload returns the existing data set unchanged, so no new lookup runs.
        return oldOne;
    }

    @Override
    public void onReady(DataSet dataSet) {
        EventsDataSet eventsDataSet = (EventsDataSet) dataSet;

        // The outgoing adapter, if any, is paused before being dropped; on the first call there is
        // none.
        if (adapter != null) adapter.onPause();

        adapter = new EventsAdapter(eventsDataSet, true);
        adapter.notifyDataSetChanged();

        listViewresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Database appDatabase = DatabaseFactory.getAppDatabase();
                // The row id reported by the adapter is passed to
                // ModelQueries.getArtistIdFromEvent to find the artist to open.
                Intent intent = ArtistDetailActivity.createArtistIntent(FeaturedEventsActivity.this, ModelQueries.getArtistIdFromEvent(appDatabase, id));
                startActivity(intent);
            }
        });

        // Set after the click listener, replacing any earlier adapter on the list view.
        listViewresult.setAdapter(adapter);
    }
}
