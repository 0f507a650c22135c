/*
 * Binds EventsDataSet entries to rows of an AdapterView using a tag-held view holder. Each row
 * shows the title, an optional stage, a date and time line, optional participant names, and
 * ticket, registration and alert elements. The ticket, registration and alert elements are shown
 * only while the event has not started, by the hasEventHappened check. Every optional element is
 * explicitly shown or hidden on each bind, because rows are reused and would otherwise keep the
 * previous event's state. Row taps look up the event's artist and pass both ids to the listener.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class TourEventsAdapter extends BaseAdapter {
	/**
	 * Receives the tapped event's id and the artist id read from the database for that event.
	 */
	public interface OnEventClickListener {
		void onEventItemClicked(long eventId, long artistId);
	}

	private Context context;
	private EventsDataSet dataSet;
	private OnEventClickListener clickListener;

	public TourEventsAdapter(Context context, EventsDataSet loader, OnEventClickListener clickListener) {
		this.context = context;
		this.dataSet = loader;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// Count, item and id all read the same eventList, so the list must not change between
		// notifications to the AdapterView.
		return dataSet.eventList.size();
	}

	@Override
	public Event getItem(int position) {
		return dataSet.eventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the event's own id, not its position, as the stable row id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final Event event = dataSet.eventList.get(position);
		ItemViewHolder holder;
		// A null view means no row is free for reuse; the new row stores its holder as a tag so
		// later reuse skips the findViewById calls.
		if(view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tour_event_list_item, viewGroup, false);
			holder = new ItemViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}

		holder.title.setText(event.getTitle());
		// The stage shows only when the map has a non-empty entry for this event; a missing key, a
		// null value or an empty string all hide it.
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

		// Produces "<day>, <date> · <time>"; when the TBD preference is on, "TBD" replaces the
		// time in both the 12-hour and the 24-hour branch.
		String dateString = Utils.getAbbrDayOfWeek(event.getStart()) + ", " + Utils.getDateFormat(event.getStart());
		if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
			// In the 12-hour branch the time text from Utils is lower-cased before it is appended.
			dateString += " \u00B7 " + (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMmXMNoSpace(event.getStart()).toLowerCase());
		} else {
			dateString += " \u00B7 " + (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMm(event.getStart()));
		}
		holder.startTime.setText(dateString);


		// Participants appear only when the map has an entry for the event and the
		// associated-performers preference is on.
		if(dataSet.participantsMap != null && dataSet.participantsMap.containsKey(event.getId()) && PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
			List<Artist> artists = dataSet.participantsMap.get(event.getId());
			// Single-artist events and empty artist lists both hide the participants row, even
			// when the map has an entry.
			if(event.isMultiArtist() && artists.size() > 0) {
				holder.participantsLayout.setVisibility(View.VISIBLE);
				holder.participants.setText(joinArtistNames(artists));
			} else {
				holder.participantsLayout.setVisibility(View.GONE);
		}
		} else {
			holder.participantsLayout.setVisibility(View.GONE);
		}

		// The ticket button needs a future start and a ticketing URL longer than one character;
		// the button tag holds that URL.
		if (!hasEventHappened(event.getStart()) && (event.getTicketingUrl() != null && event.getTicketingUrl().length() > 1)) {
			holder.getTicketsButton.setVisibility(View.VISIBLE);
			holder.getTicketsButton.setTag(event.getTicketingUrl());
			holder.getTicketsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The title comes from the application context, while the analytics call and
					// the activity launch use the clicked view's context.
					String title = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);

					AnalyticsManagerVersion4.trackEvent(v.getContext(), v.getContext().getString(R.string.analytics_category_buy_tickets), v.getContext().getString(R.string.analytics_action_click), event.getTitle(), event.getId());

					Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
					intent.putExtra("title_string", title);
					intent.putExtra("webview_url", event.getTicketingUrl());
					v.getContext().startActivity(intent);
				}
			});
		} else {
			holder.getTicketsButton.setVisibility(View.GONE);
		}

		// The attending button needs a non-empty registration URL and a future start; it opens
		// that URL in WebActivity under the attending title.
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

		// The alert row shows the ticket status text only for future events with a non-empty
		// status.
		if (!hasEventHappened(event.getStart()) && (event.getTicketStatus() != null && !event.getTicketStatus().isEmpty())) {
			holder.alertLayout.setVisibility(View.VISIBLE);

			holder.alert.setText(event.getTicketStatus());
		} else {
			holder.alertLayout.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so a reused row always reports the event it
		// currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The artist id is queried from the database when the row is tapped, not when it
				// is bound.
				long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), event.getId());

				if (clickListener != null) {
					clickListener.onEventItemClicked(event.getId(), artistId);
				}
			}
		});

		return view;
	}

	/**
	 * Uses a strict comparison, so an event whose start equals the current festival time still
	 * counts as upcoming; one unit later it counts as past.
	 */
	public boolean hasEventHappened(long startTime) {
		long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime();

		return currentTime > startTime;
	}

	/**
	 * Joins every name with ", " and adds no separator after the last one; for three artists A, B
	 * and C the result is "A, B, C".
	 */
	private static String joinArtistNames(List<Artist> artists) {
		String names = "";
		for(int i = 0, len = artists.size(); i < len; i++) {
			names += artists.get(i).getName();
			if(i < len - 1) {
				names += ", ";
			}
		}

		return names;
	}

	/**
	 * Looks up all row views once when a row is created; bind only sets text and visibility on
	 * these fields.
	 */
	private static final class ItemViewHolder {
		public TextView title;
		public TextView stage;
		public TextView startTime;
		public TextView participants;
		public TextView ticketStatus;
		public LinearLayout stageLayout;
		public LinearLayout participantsLayout;
		public LinearLayout alertLayout;
		public FestButton getTicketsButton;
        public FestButton attendingButton;


		public TextView alert;


		public ItemViewHolder(View view) {
			title = view.findViewById(R.id.event_list_item_name);
			stage = view.findViewById(R.id.event_list_item_stage);
			startTime = view.findViewById(R.id.event_list_item_start_time);
			ticketStatus = view.findViewById(R.id.event_list_item_ticket_status);
			getTicketsButton = view.findViewById(R.id.event_list_item_get_tickets);
            attendingButton = view.findViewById(R.id.event_list_item_attending);
            alert = view.findViewById(R.id.event_list_item_alert);
			participants = view.findViewById(R.id.event_list_item_participants);
			stageLayout = view.findViewById(R.id.stage_layout);
			participantsLayout = view.findViewById(R.id.participants_layout);
			alertLayout = view.findViewById(R.id.alert_layout);

		}
	}
}
