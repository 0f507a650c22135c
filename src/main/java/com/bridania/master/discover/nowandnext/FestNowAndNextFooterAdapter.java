/*
 * Turns the data loader's event list into pager pages, one page per event. Each page shows the
 * title, the upper-cased stage name and a countdown to the event's start or end. The current time
 * comes from the loader's getCurrentTime. Every page gets the same click listener and carries its
 * event id as a string tag. refreshDataIfNeeded asks the loader whether its events are still
 * valid; if they are not, it calls loadData and tells the pager the data changed.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.Utils;

import java.util.Locale;

public class FestNowAndNextFooterAdapter extends PagerAdapter {

    protected FestNowAndNextFooterDataLoader mDataLoader;

    private View.OnClickListener mItemClickListener;

    public FestNowAndNextFooterAdapter(FestNowAndNextFooterDataLoader dataLoader, View.OnClickListener itemClickListener) {
        this.mDataLoader = dataLoader;
        mItemClickListener = itemClickListener;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        final Context context = container.getContext();

        View item = LayoutInflater.from(context).inflate(R.layout.discover_event_item, container, false);

        final TextView startingText = (TextView) item.findViewById(R.id.discover_starting_text);
        final TextView startingTime = (TextView) item.findViewById(R.id.discover_starting_time);
        final TextView eventTitle = (TextView) item.findViewById(R.id.discover_event_title);
        final TextView eventStage = (TextView) item.findViewById(R.id.discover_event_stage);

        String time  = null;
        Event event = getEvent(position);

        long now = mDataLoader.getCurrentTime();


        // An event that began before now counts down to its end under the ending label. Otherwise
        // it counts down to its start; when no start countdown comes back, it falls back to the
        // end countdown and the ending label.
        if ( event.getStart() < now ) {
            time = Utils.getPreciseTimeUntil(event.getEnd());
            startingText.setText(context.getResources().getString(R.string.discover_ending));
        } else {
            time = Utils.getPreciseTimeUntil(event.getStart());
            if ( time == null ) {
                time = Utils.getPreciseTimeUntil(event.getEnd());
                startingText.setText(context.getResources().getString(R.string.discover_ending));
            } else {
                startingText.setText(context.getResources().getString(R.string.discover_starting));
            }
        }

        // Any exception from setting the title or looking up the stage name is printed and
        // skipped, so the page is still built with its countdown and tag.
        try {
            eventTitle.setText(event.getTitle());
            eventStage.setText("" + ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), event.getStageId()).toUpperCase(Locale.getDefault()));
        } catch( Exception e ) {
            e.printStackTrace();
        }

        startingTime.setText(time);

        // The id is stored as a String, so a listener that reads the tag must parse it back.
        item.setTag("" + event.getId());
        item.setOnClickListener(mItemClickListener);

        container.addView(item);

        return item;
    }

    public void refreshDataIfNeeded() {
        if ( !mDataLoader.isDataValid() ) {
            mDataLoader.loadData();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if ( mDataLoader != null ) { return mDataLoader.mEventList.size(); }
        return -1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns null for a position at or past the end of the loader's list.
     */
    protected Event getEvent(int position) {
        if ( position < mDataLoader.mEventList.size() ) {
            return mDataLoader.mEventList.get(position);
        }
        return null;
    }

    protected boolean isEmpty() {
        return this.getCount() == 0;
    }
}
