/*
 * Shows a footer with an auto-scrolling pager of current and upcoming events, plus an info line
 * for when there is nothing to page through. onViewCreated builds the adapter and the pager, so it
 * has to run before onResume. onResume refreshes the adapter's data, then sets pager visibility
 * and paging, then sets the info text. Paging stops on pause and restarts in the next onResume if
 * the pager is shown. Tapping any page opens NowAndNextActivity.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.bridania.master.view.FestTextView;

public class FestNowAndNextFooterFragment extends Fragment {

    private static final String TAG = FestNowAndNextFooterFragment.class.getSimpleName();

    private AutoScrollViewPager mViewPager;
    protected FestNowAndNextFooterAdapter mAdapter;

    private FestTextView mInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_and_next_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = getAdapter();

        mInfoText = (FestTextView) view.findViewById(R.id.now_and_next_finished_text);

        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.now_and_next_view_pager);
        // The paging interval is read from an integer resource.
        mViewPager.setPagingInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Builds a fresh data loader, whose constructor already queries the database, and a click
     * listener that opens the same screen whichever page was tapped.
     */
    protected FestNowAndNextFooterAdapter getAdapter() {
        return new FestNowAndNextFooterAdapter(new FestNowAndNextFooterDataLoader(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), NowAndNextActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        mAdapter.refreshDataIfNeeded();
        setupNowAndNext();
        setupNowAndNextInfoTextView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.stopPaging();
    }

    protected void setupNowAndNext() {

        new StringBuilder().append("There are ").append(mAdapter.getCount()).append(" events taking place or coming up");

        // The pager is hidden and its paging stopped when there are no events or the festival has
        // not begun.
        if (mAdapter.isEmpty() || NowAndNextUtils.isCurrentTimePreFestival()) {
            mViewPager.setVisibility(View.GONE);
            mViewPager.stopPaging();
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.startPaging();
        }
    }

    /**
     * Chooses one of three states. No events while the festival runs shows the nothing-happening
     * text. A current time at or past the festival end, once the festival has begun, shows the
     * finished text even if events remain. Anything else hides the text. For example, currTime
     * equal to festEndTime gives the finished text.
     */
    protected void setupNowAndNextInfoTextView() {
        long currTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        try {
            long festEndTime = ModelQueries.getFestEnd(DatabaseFactory.getAppDatabase());

            if ( mAdapter.isEmpty() && !NowAndNextUtils.isCurrentTimePreFestival() && currTime < festEndTime ) {
                setNothingHappeningText();
                mInfoText.setVisibility(View.VISIBLE);
            } else if ( currTime >= festEndTime && !NowAndNextUtils.isCurrentTimePreFestival() ) {
                setFinishedText();
                mInfoText.setVisibility(View.VISIBLE);
            } else {
                mInfoText.setVisibility(View.GONE);
            }
        } catch( IllegalStateException e ) {
            // Reached when the festival end lookup throws an IllegalStateException.
            mInfoText.setVisibility(View.GONE);
        }

    }

    /**
     * Puts the festival-over string resource into the info line; the caller sets its visibility.
     */
    protected void setFinishedText() {
        String lpInfo = getString(R.string.now_playing_fest_over);
        if ( lpInfo == null && lpInfo.isEmpty() ) { return; }

        mInfoText.setText(lpInfo);
    }

    protected void setNothingHappeningText() {
        String lpInfo = getString(R.string.now_playing_no_shows);
        if ( lpInfo == null && lpInfo.isEmpty() ) { return; }

        mInfoText.setText(lpInfo);
    }
}
