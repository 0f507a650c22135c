/*
 * Shows the partner list and, when a row is tapped, opens that partner's website or a store
 * search. onViewCreated asks ModelCore for the "Partners" data set with this fragment as the
 * loader. load reads partner ids from the app database, builds a PartnersDataSet and sorts it by
 * order. onReady then swaps in a new PartnersAdapter wrapped in a SeparatorAdapter. The fragment
 * forwards onPause and onResume to the current adapter, and the dataLoaded flag keeps the progress
 * bar hidden once a load has finished.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Partners;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnersFragment extends BaseListFragment implements View.OnClickListener, DataSet.DataSetLoader {

    private static final String TAG = "PartnersFragment";

    private PartnersAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;
    /**
     * Stays true for the life of the fragment instance, so a view recreated after a finished load
     * skips the spinner while the data set is requested again.
     */
    private Boolean dataLoaded = false;

    public static PartnersFragment newInstance() {

        return new PartnersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.partners_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        if (!dataLoaded){

            progressBar.setVisibility(View.VISIBLE);
        }

        // Requested on every view creation; the result arrives through onReady.
        ModelCore.getCore().requestDataSet("Partners", this);
    }

    @Override
    public void onClick(View view) {}

    @Override
    public void onPause() {

        if (adapter != null) {
            adapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adapter != null) {
            adapter.onResume();
            // Rebinds the visible rows through getView on return, which also reruns each row's
            // image load.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // There are two click paths. With clickable lineup partners, the model is fetched by row
        // id through ModelCore. Otherwise the partner is taken from the adapter by position, and
        // entries whose name contains "Android" go to a store search.
        if (PreferencesFactory.getGlobalPreferences().hasClickableLineupPartners()) {

            final Partners partner;

            try {
                // Any failure in the lookup is printed and the click is dropped.
                partner = (Partners) ModelCore.getCore().requestModel(Model.ModelType.PARTNERS, id);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            final String website = partner.getWebsite();

            if (website != null) {

                final String url;

                if (!website.contains("http://") && !website.contains("https://")) {
                    url = "http://" + website;
                } else {
                    url = website;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                Uri target = Uri.parse(url);
                intent.setData(target);

                startActivity(intent);
            }

        } else {

            Partners partner = adapter.getItem(position);

            final String name = partner.getName();
            final String website = partner.getWebsite();

            //If this is the "By Android" Link.
            if (name.contains("Android")) {

                Utils.searchAppOnPlay(getActivity(), name);

            } else if (website == null || website.isEmpty()) {

                // Reached for a null or empty website; nothing is opened and nothing is tracked.
                return;
            } else {

                try {

                    String url = partner.getWebsite();

                    if (!url.contains("http://") && !url.contains("https://")) {
                        url = "http://" + url;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);

                    // Logged only after startActivity returns. If no activity can handle the URL,
                    // the exception is printed and no click is tracked.
                    AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_partner), getResources().getString(R.string.analytics_action_click), partner.getName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public DataSet load() {

        final Database db = DatabaseFactory.getAppDatabase();

        List<Long> partnersList = ModelQueries.getPartners(db);

        PartnersDataSet dataSet = PartnersDataSet.make(partnersList, db);

        // Sorts ascending by getOrder. For orders 5 and 3, the comparator gives 5 - 3 = 2, so the
        // partner with order 3 comes first.
        Collections.sort(dataSet.partnerList, new Comparator<Partners>() {
            @Override
            public int compare(Partners lhs, Partners rhs) {
                return (int) (lhs.getOrder() - rhs.getOrder());
            }
        });

        return dataSet;
    }

    @Override
    public void process(DataSet d, Object h) {
        //do nothing
    }

    @Override
    public void onReady(DataSet dataSet) {

        // A detached fragment has no activity, so the result is dropped before any view or adapter
        // is touched.
        if (getActivity() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        dataLoaded = true;
        PartnersDataSet partnersDataSet = (PartnersDataSet) dataSet;

        if (partnersDataSet.partnerList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // The previous adapter gets onPause before it is replaced. This keeps the pause and resume
        // calls forwarded from the fragment paired on whichever adapter is current.
        if (adapter != null) {
            adapter.onPause();
        }

        adapter = new PartnersAdapter(getActivity(), partnersDataSet);

        adapter.onResume();

        ArrayList<SeparatorAdapter.Section<Partners>> sections = new ArrayList<SeparatorAdapter.Section<Partners>>();

        SeparatorAdapter<Partners> separatorAdapter = new SeparatorAdapter<Partners>(adapter, sections);

        setListAdapter(separatorAdapter);
    }

    @Override
    public DataSet reload(DataSet v) {
        return v;
    }

    public boolean isOdd(int value) {
        return (value & 0x01) != 0;
    }
}
