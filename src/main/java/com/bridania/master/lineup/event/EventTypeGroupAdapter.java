/*
 * Lists events as rows with artist image, title, stage, schedule count, featured mark, ticket
 * details and an optional running number. Rows read from an EventsDataSet that holds the event
 * list and an artist map keyed by artist id, and filter swaps in a new set queried by stage and
 * time. getView reuses rows through a Holder stored as a view tag, binds them with the static
 * processHolder, and on click opens the event's detail screen, tour or artist, according to the
 * app mode. The lifecycle hooks onPause and onResume do nothing here.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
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
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class EventTypeGroupAdapter extends LifeCycleAdapter {

    /**
     * Resource ids used as keys with View.setTag(int, Object), one for the Holder and one for the
     * row's event id.
     */
    protected static final int KEY_HOLDER = R.id.holder;
    protected static final int KEY_EVENT_ID = R.id.event_id;
    private static final String LOG_TAG = EventTypeGroupAdapter.class.getSimpleName();
    protected static final int KEY_TASK_ID = R.id.event_view_task;
    /**
     * App database, fetched once in the constructor and passed to processHolder for stage names.
     */
    protected Database db;
    protected EventsDataSet mData;
    /**
     * Whether the list should be ordered numerically.
     */
    protected boolean isOrdered;
    /**
     * Whether or not the number of people scheduled should be displayed.
     */
    protected boolean hideSchedule;

    /**
     * Not ordered; schedule counts are hidden when the active app preferences turn them off.
     */
    public EventTypeGroupAdapter(final EventsDataSet eventsDataSet) {
        isOrdered = false;
        mData = eventsDataSet;
        db = DatabaseFactory.getAppDatabase();
        hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public EventTypeGroupAdapter(final EventsDataSet eventsDataSet, boolean isOrdered) {
        this(eventsDataSet);

        this.isOrdered = isOrdered;
        this.hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    /**
     * @param eventsDataSet
     *         The events to display in this list.
     * @param isOrdered
     *         Whether the list should be ordered numerically.
     * @param isScored
     *         Whether or not the number of people scheduled should be displayed.
     */
    public EventTypeGroupAdapter(final EventsDataSet eventsDataSet, boolean isOrdered, boolean isScored) {
        // With isScored false the counts always show, whatever the preference. With isScored true
        // they are hidden only when showScheduleCounts returns false.
        this(eventsDataSet, isOrdered);

        this.hideSchedule = isScored && !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public EventsDataSet getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null set or a null event list counts as empty and gives zero rows.
        final boolean isEmptyDataSet = mData == null || mData.eventList == null;
        if (!isEmptyDataSet) {
            return mData.eventList.size();
        }
        return 0;
    }

    @Override
    public Event getItem(final int position) {
        // Unlike getCount, this expects mData and its list to exist and the position to be in
        // range.
        return mData.eventList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        final Event e = getItem(position);
        return e.getId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Event model = mData.eventList.get(position);

        View rowView = convertView;
        Holder rowHolder;

        if (rowView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.event_type_group_list_item, parent, false);
            rowHolder = new Holder(rowView);
            // The Holder is stored once for each new row, so a recycled row skips the view
            // lookups.
            rowView.setTag(KEY_HOLDER, rowHolder);
        } else {
            rowHolder = (Holder) rowView.getTag(KEY_HOLDER);

        }
        // Reset on every bind, so the click handler of a recycled row reads the id of the event it
        // now shows.
        rowView.setTag(KEY_EVENT_ID, model.getId());

        // Looked up by the event's artist id; processHolder reads the artist's image URL from it.
        Artist artist = mData.artistMap.get(model.getArtistId());

        rowView.setTag(model.getId());
        EventTypeGroupAdapter.processHolder( position, rowHolder, model, artist, db, parent.getContext(), hideSchedule);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The artist id is queried from the database by event id, not taken from the
                // artist shown in the row.
                long eventId = (long) view.getTag(KEY_EVENT_ID);
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId);


                // FEST_TOUR mode opens the tour event screen; any other mode opens the artist
                // detail screen. Both get the artist id and the event id.
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                    Intent i = TourEventDetailActivity.createEventIntent(view.getContext(), artistId, eventId);
                    view.getContext().startActivity(i);
                }else {
                    Intent i = ArtistDetailActivity.createEventIntent(view.getContext(), artistId, eventId);
                    view.getContext().startActivity(i);
                }
            }

        });

        // processHolder has just set the plain title, so the prefix goes onto a fresh title on
        // each bind and doesn't pile up; the row at position 0 reads "1. " followed by the title.
        String name = rowHolder.name.getText().toString();
        if (isOrdered) {
            name = position + 1 + ". " + name;
        }
        rowHolder.name.setText(name);

        return rowView;
    }

    /**
     * Filters the list by the specified stage and time.
     *
     * @param stageId
     *         Stage ID to filter by.
     * @param startSchedDay
     *         ScheduleDay on which to start showing events. Inclusive. If this is null, then the query will not
     *         start at any specific ScheduleDay.
     * @param endSchedDay
     *         ScheduleDay on which to stop showing events. Inclusive. If this is null, then the query will not
     *         stop at any specific date.
     */
    public void filter(long stageId, ScheduleDay startSchedDay, ScheduleDay endSchedDay) {
        // A missing day widens the range: a null start becomes 0 and a null end becomes
        // Long.MAX_VALUE, so with both null every event on the stage is selected.
        final long startTime = startSchedDay == null ? 0 : startSchedDay.getStart();
        final long endTime = endSchedDay == null ? Long.MAX_VALUE : endSchedDay.getEnd();

        List<Long> eventIds = ModelQueries.getEventsByStageAndTime(DatabaseFactory.getAppDatabase(), stageId, startTime, endTime);

        // The previous data set is replaced outright, then the list is redrawn.
        mData = EventsDataSet.makeWithEventIds(eventIds, DatabaseFactory.getAppDatabase());

        notifyDataSetChanged();
    }


    /**
     * Binds one event and its artist to a row holder. It is static and needs no adapter instance,
     * so the hideSchedule flag and the database come in as arguments.
     */
    public static void processHolder(final int position, final Holder rowHolder, final Event model, final Artist artist, final Database db, final Context context, boolean hideSchedule) {
        rowHolder.name.setText(model.getTitle());

        // Scheduled events use the theme's scheduled color; all others use a fixed color resource.
        rowHolder.name.setTextColor(model.isScheduled() ? ThemeManager.getScheduledTextColor(context) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

        rowHolder.name.setTag(model.getId());

        ImageLoader.loadImageWithPlaceholder(rowHolder.image.getContext(), artist.getListViewImageUrl(),
                rowHolder.image, R.drawable.list_view_default_ic);

        // The stage name is looked up in the database on every bind.
        final String stage = ModelQueries.getStageNameById(db, model.getStageId());

        rowHolder.stage.setText(stage);

        // When shown, the count is the event's scheduled() value followed by the localized label.
        if (hideSchedule) {
            rowHolder.schedules.setVisibility(View.GONE);
        } else {
            final long scheduled = model.scheduled();
            rowHolder.schedules.setText(scheduled + " " + context.getString(R.string.scheduled_label));
            rowHolder.schedules.setVisibility(View.VISIBLE);
        }

        if (model.isFeatured()) {
            rowHolder.featured.setVisibility(View.VISIBLE);
        } else {
            rowHolder.featured.setVisibility(View.GONE);
        }

        // Controlled by a global preference; the available count is cast to int before display.
        if (PreferencesFactory.getGlobalPreferences().isTicketsRemainingEnabled()) {
            rowHolder.ticketsRemaining.setVisibility(View.VISIBLE);
            rowHolder.ticketsRemaining.setText((int) model.getTicketsAvailable() + " " + context.getString(R.string.seats_remaining_label));
        } else {
            rowHolder.ticketsRemaining.setVisibility(View.GONE);
        }

        // The button appears only when the ticketing URL is longer than one character and the
        // global ticket-button preference is on. Paid events get the featured buy background and
        // all others the secondary one, with the same icon.
        if (model.getTicketingUrl() != null && model.getTicketingUrl().length() > 1 && PreferencesFactory.getGlobalPreferences().hasLineupListTicketBtnEnabled()) {
            rowHolder.getTickets.setVisibility(View.VISIBLE);
            if (model.isPaidEvent()) {
                rowHolder.getTicketsText.setBackgroundResource(R.drawable.featured_buy_btn);
                rowHolder.getTicketsText.setCompoundDrawables(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            } else {
                rowHolder.getTicketsText.setBackgroundResource(R.drawable.sec_btn);
                rowHolder.getTicketsText.setCompoundDrawables(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            }

            // The URL is kept as the button's tag.
            rowHolder.getTickets.setTag(model.getTicketingUrl());

        } else {
            rowHolder.getTickets.setVisibility(View.GONE);
        }

        // The status shows only when it is longer than one character; a null, empty or
        // one-character status hides it.
        if (model.getTicketStatus() != null && model.getTicketStatus().length() > 1) {
            rowHolder.ticketStatus.setText(model.getTicketStatus());
            rowHolder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            rowHolder.ticketStatus.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * View references for one event_type_group_list_item row, looked up once when the row is
     * inflated.
     */
    public static class Holder {

        public TextView name;
        public ImageView image;
        public TextView stage;
        public TextView schedules;
        public TextView featured;
        public TextView ticketStatus;
        public ViewGroup getTickets;
        public TextView getTicketsText;
        public TextView ticketsRemaining;


        public Holder(final View rowView) {
            image = (ImageView) rowView.findViewById(R.id.event_list_item_image);
            name = (TextView) rowView.findViewById(R.id.event_list_item_name);
            featured = (TextView) rowView.findViewById(R.id.event_list_item_featured_image);
            stage = (TextView) rowView.findViewById(R.id.event_list_item_stage);
            schedules = (TextView) rowView.findViewById(R.id.event_list_item_schedules);
            ticketStatus = (TextView) rowView.findViewById(R.id.event_list_item_ticket_status);
            getTickets = (ViewGroup) rowView.findViewById(R.id.event_list_item_get_tickets);
            getTicketsText = (TextView) rowView.findViewById(R.id.event_list_item_get_tickets_txt);
            ticketsRemaining = (TextView) rowView.findViewById(R.id.event_list_item_tickets_remaining);
        }
    }

}
