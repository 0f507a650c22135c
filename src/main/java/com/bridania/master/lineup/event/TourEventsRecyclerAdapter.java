/*
 * RecyclerView adapter that binds EventsDataSet entries to event rows. This is the adapter whose
 * click interface EventItemClickListener implements. Each bind fills the title, optional stage,
 * date line, participants, ticket, attending and alert elements, and shows or hides every element
 * explicitly so that recycled holders never keep stale state. Action elements appear only for
 * events that have not yet started. Unlike TourEventsAdapter, the ticket button also requires a
 * paid event, participants ignore the performer preference, and names are capped at three.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class TourEventsRecyclerAdapter extends RecyclerView.Adapter<TourEventsRecyclerAdapter.EventViewHolder> {

    private Context context;
    /**
     * Read directly on every bind and count; eventList holds the rows in display order.
     */
    private EventsDataSet dataSet;
    private OnEventClickListener clickListener;

    public TourEventsRecyclerAdapter(Context context, EventsDataSet eventsDataSet, OnEventClickListener clickListener) {
        this.context = context;
        this.dataSet = eventsDataSet;
        this.clickListener = clickListener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_list_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int i) {
        final Event event = dataSet.eventList.get(i);
        holder.name.setText(event.getTitle());

        // A missing map entry, a null value or an empty stage string all hide the stage text.
        if (dataSet.eventStageMap != null && dataSet.eventStageMap.containsKey(event.getId())) {
            String stage = dataSet.eventStageMap.get(event.getId());
            if(stage != null && !stage.isEmpty()) {
                holder.stage.setText(stage);
                holder.stage.setVisibility(View.VISIBLE);
            } else {
                holder.stage.setVisibility(View.GONE);
            }
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        // Gives "<day>, <date> · <time>"; the TBD preference swaps the time part for "TBD"
        // whichever clock format is active.
        String dateString = Utils.getAbbrDayOfWeek(event.getStart()) + ", " + Utils.getDateFormat(event.getStart());
        // The 12-hour form is lower-cased; the 24-hour form is used as Utils returns it.
        if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            dateString += " \u00B7 " + (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMmXMNoSpace(event.getStart()).toLowerCase());
        } else {
            dateString += " \u00B7 " + (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMm(event.getStart()));
        }
        holder.startTime.setText(dateString);

        // Unlike TourEventsAdapter, participant display here does not check the
        // associated-performers preference.
        if (dataSet.participantsMap != null && dataSet.participantsMap.containsKey(event.getId())) {
            List<Artist> artists = dataSet.participantsMap.get(event.getId());
            // Only multi-artist events with at least one artist show the participants row.
            if(event.isMultiArtist() && artists.size() > 0) {
                holder.participantsLayout.setVisibility(View.VISIBLE);
                holder.participants.setText(joinArtistNames(artists));
            } else {
                holder.participantsLayout.setVisibility(View.GONE);
            }
        } else {
            holder.participantsLayout.setVisibility(View.GONE);
        }

        // The ticket button needs a future start, a paid event and a ticketing URL longer than one
        // character; a free event with a URL keeps it hidden.
        if (!hasEventHappened(event.getStart()) && (event.isPaidEvent() && event.getTicketingUrl() != null && event.getTicketingUrl().length() > 1)) {
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(event.getTicketingUrl());
            holder.getTickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The title is read from the application context, while the analytics call and
                    // the launch use the clicked view's context.
                    String title = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);

                    AnalyticsManagerVersion4.trackEvent(v.getContext(), v.getContext().getString(R.string.analytics_category_buy_tickets), v.getContext().getString(R.string.analytics_action_click), event.getTitle(), event.getId());

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", event.getTicketingUrl());
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }

        // Visible only for a future event with a non-empty registration URL, which WebActivity
        // then opens.
        if (!TextUtils.isEmpty(event.getRegistrationUrl()) && !hasEventHappened(event.getStart())) {
            holder.attendingButton.setVisibility(View.VISIBLE);
            holder.attendingButton.setTag(event.getRegistrationUrl());
            holder.attendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String title = ContextHelper.getApplicationContext().getResources().getString(R.string.tour_event_attending);

                    AnalyticsManagerVersion4.trackEvent(v.getContext(), v.getContext().getString(R.string.tour_event_attending), v.getContext().getString(R.string.analytics_action_click), v.getContext().getString(R.string.analytics_action_click));

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", event.getRegistrationUrl());
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            holder.attendingButton.setVisibility(View.GONE);
        }

        // The alert text is the event's ticket status, shown only before the event starts and only
        // when the status is non-empty.
        if (!hasEventHappened(event.getStart()) && (event.getTicketStatus() != null && !event.getTicketStatus().isEmpty())) {
            holder.alertLayout.setVisibility(View.VISIBLE);

            holder.alert.setText(event.getTicketStatus());
        } else {
            holder.alertLayout.setVisibility(View.GONE);
        }

        // The click is set on the item layout, not on the holder's root view, and is replaced on
        // each bind so it refers to the bound event.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The artist id is looked up in the database at tap time from the event id.
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), event.getId());

                if (clickListener != null) {
                    clickListener.onEventItemClicked(event.getId(), artistId);
                }
            }
        });
    }

    /**
     * Strict greater-than: an event starting exactly at the current festival time is still treated
     * as not yet happened.
     */
    public boolean hasEventHappened(long startTime) {
        return TimeUtils.getCurrentUserTimeAsFestivalTime() > startTime;
    }

    @Override
    public int getItemCount() {
        return dataSet.eventList.size();
    }

    /**
     * Caps the list at three names and adds a count of the rest; with 5 artists A to E, limit is
     * 3, remaining is 2, giving "A, B, C + 2 " followed by the more string.
     */
    private String joinArtistNames(List<Artist> artists) {
        String names = "";

        int limit;
        // Three or fewer artists give a limit equal to the size, so remaining is 0 and no suffix
        // is appended.
        if (artists.size() > 3) {
            limit = 3;
        } else {
            limit = artists.size();
        }

        for (int i = 0, len = limit; i < len; i++) {
            names += artists.get(i).getName();
            // The separator is left out after the last name shown, so the count suffix follows the
            // third name directly.
            if(i < len - 1) {
                names += ", ";
            }
        }

        int remaining = artists.size() - limit;
        if (remaining > 0) {
            // This is the only use of the context field in the class; it resolves the localized
            // word after the count.
            names += " + " + remaining + " " + context.getString(com.bridania.master.R.string.more);
        }

        return names;
    }

    /**
     * Holds the row's views, looked up once per created holder; every bind sets text and
     * visibility on these fields.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public TextView name;
        public TextView stage;
        public TextView startTime;
        public TextView ticketStatus;

        public TextView alert;

        public FestButton getTickets;
        public FestButton attendingButton;

        public TextView participants;

        public LinearLayout stageLayout;
        public LinearLayout participantsLayout;
        public LinearLayout alertLayout;

        public EventViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            name = itemView.findViewById(R.id.event_list_item_name);
            stage = itemView.findViewById(R.id.event_list_item_stage);
            startTime = itemView.findViewById(R.id.event_list_item_start_time);
            ticketStatus = itemView.findViewById(R.id.event_list_item_ticket_status);
            attendingButton = itemView.findViewById(R.id.event_list_item_attending);
            getTickets = itemView.findViewById(R.id.event_list_item_get_tickets);
            alert = itemView.findViewById(R.id.event_list_item_alert);
            participants = itemView.findViewById(R.id.event_list_item_participants);
            stageLayout = itemView.findViewById(R.id.stage_layout);
            participantsLayout = itemView.findViewById(R.id.participants_layout);
            alertLayout = itemView.findViewById(R.id.alert_layout);

        }
    }

    /**
     * Receives the tapped event's id and the artist id found for it in the database.
     */
    public interface OnEventClickListener {
        void onEventItemClicked(long eventId, long artistId);
    }
}
