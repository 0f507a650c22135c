/*
 * Backs a list of events that are under way, or that begin or end within the next
 * NOW_PLAYING_INTERVAL of festival time. loadEvents fills two parallel lists, the row data and the
 * event ids, and must run before the list asks for a count, since both lists are null until then.
 * getView loads the full Event for each id from ModelCore and fills a row with title, artist
 * image, stage, schedule count, seats left, event type colour, and ticket and registration
 * controls. Tapping a row opens an event detail screen chosen by the app mode.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class NowAndNextListAdapter extends LifeCycleAdapter {

    /**
     * 60 * 60 = 3600, in the units of festival time; with now = 1000 the window ends at 4600.
     */
    public static final long NOW_PLAYING_INTERVAL = (60 * 60);

    /**
     * Filled together with mEventIds in loadEvents, so index i in both lists refers to the same
     * event.
     */
    private ArrayList<NowPlayingEvent> mNowPlayingEvents = null;
    private ArrayList<Long> mEventIds = null;

    /**
     * Holds one row of the Events query plus the artist's list image, in the column order that
     * loadEvents reads.
     */
    public class NowPlayingEvent {
        private long eventId;
        private String title;
        private boolean isScheduled;
        private long startTime;
        private long endTime;
        private long stageId;
        private int scheduleCount;
        private long artistId;
        private String imageUrl;

        public NowPlayingEvent( long eventId, String title, int scheduleCount, int isScheduled, long startTime, long endTime, long stageId, long artistId, String imageUrl ) {
            // Only the value 1 marks the event as scheduled; 0, 2 or any other int gives false.
            if (isScheduled == 1){
                this.isScheduled = true;
            }else {
                this.isScheduled = false;
            }

            this.eventId = eventId;
            this.title = title;
            this.stageId = stageId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.scheduleCount = scheduleCount;
            this.artistId = artistId;
            this.imageUrl = imageUrl;
        }

        public long getId() { return eventId; }

        public void setId( long itemId ) { this.eventId = itemId; }

        public long getStartTime() { return startTime; }

        public void setStartTime( long time ) { this.startTime = time; }

        public long getEndTime() { return endTime; }

        public void setEndTime( long time ) { this.endTime = time; }
    }

    /**
     * Returns the adapter's own id list, not a copy, and null before any load.
     */
    public List<Long> getEvents() {
        return mEventIds;
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if called before loadAllNowAndNextEvents or
        // loadOnlyEventsWithEndTimes.
        return mNowPlayingEvents.size();
    }

    @Override
    public NowPlayingEvent getItem(int i) {
        return mNowPlayingEvents.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list item id is the event id from the query row.
        return mNowPlayingEvents.get(i).eventId;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the visibility of each optional part is set again
        // below for this event.
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater.from(parent.getContext()));
            row = inflater.inflate(R.layout.event_list_item, parent, false);
        }

        final Context context = parent.getContext();
        final Event event;

        try{
            // The full Event comes from ModelCore by the id at the same position. If that lookup
            // fails, the row is returned without being filled in.
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mEventIds.get(position));

        }catch (Exception e){
            e.printStackTrace();
            return row;
        }
        ImageView itemImage = (ImageView) row.findViewById(R.id.event_list_item_image);
        TextView itemName = (TextView) row.findViewById(R.id.event_list_item_name);
        TextView itemFeaturedImage = (TextView) row.findViewById(R.id.event_list_item_featured_image);
        TextView itemStage = (TextView) row.findViewById(R.id.event_list_item_stage);
        TextView itemSchedules = (TextView) row.findViewById(R.id.event_list_item_schedules);
        TextView itemType = (TextView) row.findViewById(R.id.event_list_item_type);
        View itemTypeSideColor = row.findViewById(R.id.event_type_side_color);
        TextView itemTicketStatus = (TextView) row.findViewById(R.id.event_list_item_ticket_status);
        ViewGroup itemGetTicketsLayout = (ViewGroup) row.findViewById(R.id.event_list_item_get_tickets);
        TextView eventTicketText = (TextView) row.findViewById(R.id.event_list_item_get_tickets_txt);
        TextView eventTicketsRemaining = (TextView) row.findViewById(R.id.event_list_item_tickets_remaining);
        ViewGroup itemRegisterLayout = (ViewGroup) row.findViewById(R.id.event_list_item_register);

        // These three start hidden; the ticket checks further down decide whether the status label
        // and the tickets layout reappear.
        itemFeaturedImage.setVisibility(View.GONE);
        itemTicketStatus.setVisibility(View.GONE);
        itemGetTicketsLayout.setVisibility(View.GONE);

        final NowPlayingEvent nowPlayingEvent = mNowPlayingEvents.get(position);
        // The artist id comes from the query row and the event id from the loaded Event; the click
        // listener captures both.
        final long artistId = nowPlayingEvent.artistId;
        final long eventId = event.getId();

        // The register button shows only for a non-empty registration URL. It opens WebActivity
        // with the title and the URL passed as extras.
        boolean shouldDisplayRegistation = !TextUtils.isEmpty(event.getRegistrationUrl());
        itemRegisterLayout.setVisibility(shouldDisplayRegistation ? View.VISIBLE : View.GONE);
        if(shouldDisplayRegistation){
            itemRegisterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", "Register");
                    intent.putExtra("webview_url", event.getRegistrationUrl());
                    v.getContext().startActivity(intent);
                }
            });
        }

        itemName.setText(nowPlayingEvent.title);
        // The title colour tells scheduled events apart from unscheduled ones.
        itemName.setTextColor( nowPlayingEvent.isScheduled ? parent.getContext().getResources()
                .getColor(R.color.lineup_list_item_scheduled)
                : parent.getContext().getResources()
                .getColor(R.color.lineup_list_item_not_scheduled));
        ImageLoader.loadImageWithPlaceholder(itemImage.getContext(), nowPlayingEvent.imageUrl, itemImage, R.drawable.list_view_default_ic);

        itemStage.setText(ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), nowPlayingEvent.stageId));
        // A scheduleCount of 12 reads 12 Scheduled; the active app preferences decide whether the
        // label is shown.
        itemSchedules.setText(nowPlayingEvent.scheduleCount + " Scheduled");

        if(PreferencesFactory.getActiveAppPreferences().showScheduleCounts()){
            itemSchedules.setVisibility(View.VISIBLE);
        }else{
            itemSchedules.setVisibility(View.GONE);
        }

        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();

        // The global preference decides whether the seats-remaining count shows; the count is cast
        // to int for the text.
        if( globalPreferences.isTicketsRemainingEnabled() ){

            eventTicketsRemaining.setVisibility(View.VISIBLE);
            eventTicketsRemaining.setText(((int) event.getTicketsAvailable()) + " seats remaining");
        } else {
            eventTicketsRemaining.setVisibility(View.GONE);
        }

        final String eventTypeColor = ModelQueries.getEventTypeColor( DatabaseFactory.getAppDatabase(), event.getEventTypeId() );

        // A colour that Color.parseColor cannot read counts as no colour.
        Integer typeColor = (eventTypeColor == null || eventTypeColor.isEmpty()) ? null : EventsAdapter.parseColorOrNull(eventTypeColor);

        // An empty, null or unreadable colour, or the hide preference, hides the type label and
        // makes the side bar invisible but keeps its space.
        if ( typeColor == null ||
                PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
            itemType.setVisibility(View.GONE);
            itemTypeSideColor.setVisibility(View.INVISIBLE);
        }else {
            itemType.setVisibility(View.VISIBLE);
            itemTypeSideColor.setVisibility(View.VISIBLE);

            itemType.setTextColor(typeColor);
            itemType.setText(ModelQueries.getEventTypeName( DatabaseFactory.getAppDatabase(), Long.valueOf(event.getEventTypeId())));
            // Expects the type label to have a left compound drawable. mutate() gives this row its
            // own drawable state, so the tint does not spread to other views sharing it. The old
            // filter is cleared before the type colour is applied with SRC_ATOP.
            Drawable icon = itemType.getCompoundDrawables()[0];
            icon.mutate().setColorFilter( null );
            icon.setColorFilter(typeColor, PorterDuff.Mode.SRC_ATOP);
            itemType.setCompoundDrawables(icon, null, null, null);

            itemTypeSideColor.setBackgroundColor(typeColor);
        }

        final String eventTicketingUrl = event.getTicketingUrl();

        // The tickets button needs a ticketing URL longer than one character and the global
        // ticket-button preference; a one-character URL keeps it hidden. Paid and free events use
        // the same icon and differ only in the button background.
        if ( eventTicketingUrl == null || eventTicketingUrl.length() <= 1 || !PreferencesFactory.getGlobalPreferences().hasLineupListTicketBtnEnabled() ) {
            itemGetTicketsLayout.setVisibility(View.GONE);
        } else {
            itemGetTicketsLayout.setVisibility(View.VISIBLE);

            if( event.isPaidEvent() ) {
                eventTicketText.setBackgroundResource(R.drawable.featured_buy_btn);
                eventTicketText.setCompoundDrawables(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null,null);
            } else {
                eventTicketText.setBackgroundResource(R.drawable.sec_btn);
                eventTicketText.setCompoundDrawables(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null,null);
            }

            // The tag carries the ticketing URL for whatever handles the button.
            itemGetTicketsLayout.setTag(event.getTicketingUrl());
        }

        final String eventTicketStatus = event.getTicketStatus();

        // A null status, or one of at most one character, hides the status label.
        if ( eventTicketStatus == null || eventTicketStatus.length() <= 1 ) {
            itemTicketStatus.setVisibility(View.GONE);
        } else {
            itemTicketStatus.setText(eventTicketStatus);
            itemTicketStatus.setVisibility(View.VISIBLE);
        }

        // The tag is the event id as a Long.
        row.setTag(nowPlayingEvent.eventId);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FEST_TOUR mode opens TourEventDetailActivity; any other mode opens
                // ArtistDetailActivity. Both get the same artist and event ids.
                if( PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR ) {
                    Intent intent = TourEventDetailActivity.createEventIntent(v.getContext(), artistId, eventId);
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = ArtistDetailActivity.createEventIntent(v.getContext(), artistId, eventId);
                    v.getContext().startActivity(intent);
                }
            }
        });

        return row;
    }

    /**
     * An empty prefix leaves only the time-window conditions in the WHERE clause.
     */
    public void loadAllNowAndNextEvents() {
        loadEvents("");
    }

    /**
     * The prefix goes straight after WHERE, ahead of the time-window conditions, and its trailing
     * AND joins it to them.
     */
    public void loadOnlyEventsWithEndTimes() {
        loadEvents("EndTime != 0 AND");
    }

    /**
     * Replaces both lists with fresh ones, then reads every matching event in start-time then
     * title order. Each row needs its own Artists query for the list image. A row whose artist has
     * no Artists entry is left out of both lists.
     */
    private void loadEvents(String extraQuery) {
        mNowPlayingEvents = new ArrayList<>();
        mEventIds = new ArrayList<>();

        long now = TimeUtils.getCurrentUserTimeAsFestivalTime();
        // For now = 1000, then = 4600: events that start or end at or after 1000 and before 4600
        // match, and so does one running from 900 to 9000.
        long then = now + NOW_PLAYING_INTERVAL;

        Database db = DatabaseFactory.getAppDatabase();

        Cursor cursor =  db.rawQuery("SELECT EventId, EventTitle, "
                +"Scheduled, IsScheduled, "
                +"StartTime, EndTime, StageId"
                +", ArtistId "
                +"FROM Events "
                +"WHERE " + extraQuery + " "
                // start events between now and then
                +"(StartTime >= "+now +" AND StartTime < "+then+") "
                +"OR "
                // end events between now and then
                +"(EndTime >= "+ now + " AND EndTime < "+then+") "
                +"OR "
                // currently happening events
                +"(EndTime >= "+ now + " AND StartTime <= "+now+") "
                +"ORDER BY StartTime ASC, EventTitle ASC");

        // A null cursor leaves both lists empty, and the notify below still runs.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        /*
                        Grab the Artist's image from the Artists table and add the NowPlayingEvent
                        */
                        Cursor artistCursor = db.rawQuery("SELECT ListViewImage"
                                + " FROM Artists"
                                + " WHERE ArtistId=" + (int)cursor.getLong(7));

                        // Column indexes follow the SELECT list: 0 EventId, 1 EventTitle, 2
                        // Scheduled, 3 IsScheduled, 4 StartTime, 5 EndTime, 6 StageId, 7 ArtistId.
                        // The artist id is cast to int for the Artists query.
                        try {
                            if (artistCursor.moveToFirst()) {
                                try {
                                    // Any exception while building the row is printed and that
                                    // event is skipped. The id is added only after the row data,
                                    // which keeps the two lists aligned.
                                    mNowPlayingEvents.add(new NowPlayingEvent(cursor.getLong(0), cursor
                                            .getString(1), cursor.getInt(2), cursor.getInt(3),
                                            cursor.getLong(4), cursor.getLong(5),
                                            cursor.getLong(6), cursor.getLong(7),
                                            artistCursor.getString(0)));

                                    mEventIds.add(cursor.getLong(0));
                                } catch( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            // Each artist cursor is closed before moving to the next event row.
                            artistCursor.close();
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
			    cursor.close();
            }
        }
        // Called even when nothing was loaded, so an attached list redraws from the new, possibly
        // empty, lists.
        notifyDataSetChanged();
    }

}
