/*
 * Binds an EventsDataSet to list rows, one event per row. Each row view caches a Holder under the
 * KEY_HOLDER tag, so views are looked up once and reused when the row is recycled. getView picks
 * the event and its artist, delegates all field binding to the static processHolder, then wires a
 * click that either calls the registered OnEventClickListener or opens ArtistDetailActivity. When
 * isOrdered is set, getView also prefixes the row's rank. The filter methods replace mData with
 * events found by stage, time range and optionally type, then ask the list to redraw. Whether
 * schedule counts show is decided in the constructors from the caller's flags and the active app
 * preferences.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class EventsAdapter extends LifeCycleAdapter {
    private static final String TAG = "EventsAdapter";
    protected static final int KEY_HOLDER = R.id.holder;
    protected static final int KEY_EVENT_ID = R.id.event_id;
    protected static final int KEY_TASK_ID = R.id.event_view_task;

    protected EventsDataSet mData;
    protected Database db;
    protected boolean isOrdered = false;
    protected boolean hideSchedule;

    private OnEventClickListener onEventClickListener;

    /**
     * The listener receives the event id and its artist id. When none is set, a click opens the
     * artist detail screen instead.
     */
    public interface OnEventClickListener{
        void onEventItemClicked(long eventId, long artistId);
    }

    public void setOnEventClickListener(OnEventClickListener listener){
        this.onEventClickListener = listener;
    }

    public EventsAdapter(EventsDataSet data) {
        this.mData = data;
        this.db = DatabaseFactory.getAppDatabase();
        // Counts are hidden whenever the active preferences turn them off.
        hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
        StringBuilder eventsAdapterBuilder = new StringBuilder();
        eventsAdapterBuilder.append("hide schedule value = ");
        eventsAdapterBuilder.append(hideSchedule);

    }

    public EventsAdapter(EventsDataSet data, boolean isOrdered){
        this(data);
        // When true, getView numbers each row from 1.
        this.isOrdered = isOrdered;
        hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
        StringBuilder eventsAdapterBuilder = new StringBuilder();
        eventsAdapterBuilder.append("hide schedule value = ");
        eventsAdapterBuilder.append(hideSchedule);
    }

    /**
     * Schedule counts are hidden only if hideSchedule is true and schedule counts
     * are also disabled in the active app preferences.
     * @param data non null EventsDataSet object
     * @param isOrdered boolean from parent class (list or schedule)
     * @param hideSchedule boolean from parent class
     */
    public EventsAdapter(EventsDataSet data, boolean isOrdered, boolean hideSchedule){
        this(data, isOrdered);
        // The caller's flag can only hide counts that the preferences already hide. For example,
        // caller true with preferences showing counts gives false, so counts are shown, and caller
        // false gives false in every case.
        this.hideSchedule = hideSchedule && !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public EventsDataSet getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // A missing data set or list counts as zero rows, so the list shows empty instead of
        // failing.
        if(mData == null || mData.eventList == null) {
            return 0;
        }
        return mData.eventList.size();
    }

    @Override
    public Event getItem(int position) {
        return mData.eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are event ids, which list item clicks receive as their id.
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Event event = mData.eventList.get(position);
        Holder holder;
        View view;
        final Context context = parent.getContext();

        if(convertView == null) {
            // The view is inflated against the parent for layout params but not attached, since
            // the list attaches rows itself.
            view = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
            holder = new Holder(view);
            view.setTag(KEY_HOLDER, holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag(KEY_HOLDER);
        }
        // This is reset on every bind because a recycled view still carries the previous event's
        // id, and the click handler reads this tag.
        view.setTag(KEY_EVENT_ID, event.getId());

        // get the artist that performs in this event
        Artist artist = mData.artistMap.get(event.getArtistId());
        view.setTag(event.getId());
        StringBuilder eventsAdapterBuilder = new StringBuilder();
        eventsAdapterBuilder.append("hide schedule value = ");
        eventsAdapterBuilder.append(hideSchedule);
        // The parent's context is used for theme colours, strings and resources while binding.
        processHolder(position, holder, event, artist, db, parent.getContext(), hideSchedule);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read from the view at click time, not captured from position, so it
                // matches whatever event the recycled row now shows. The artist id is queried
                // again from the database rather than taken from artistMap.
                final long eventId = (Long) view.getTag(KEY_EVENT_ID);
                final long aId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(),eventId);

                // A registered listener takes the place of the default navigation entirely.
                if (onEventClickListener != null)
                    onEventClickListener.onEventItemClicked(eventId, aId);
                else {
                    Intent intent = ArtistDetailActivity.createEventIntent(view.getContext(), aId, eventId);
                    view.getContext().startActivity(intent);
                }
            }
        });

        // processHolder has just reset the text to the event title, so the rank prefix never piles
        // up on recycled rows. For example, position 0 with title "Opening" becomes "1. Opening".
        String name = holder.name.getText().toString();
        if(isOrdered){
            name = position+1 +". " + name;
        }
        holder.name.setText(name);
        return view;
    }

    /**
     * Loads the events associated with the stage and times supplied from the ModelQueries calss
     * @param stageId
     * @param startTime
     * @param endTime
     */
    public void filter(long stageId, ScheduleDay startTime, ScheduleDay endTime) {
        // A null start day becomes 0 and a null end day becomes Long.MAX_VALUE, leaving that side
        // of the range open.
        long start = startTime == null ? 0 : startTime.getStart();
        long end = endTime == null ? Long.MAX_VALUE : endTime.getEnd();
        List<Long> eventIds;
        eventIds = ModelQueries.getEventsByStageAndTime(DatabaseFactory.getAppDatabase(), stageId, start, end);
        // The new data set is built with deleted events included and replaces the old one, and
        // notifyDataSetChanged makes the list rebind every row.
        mData = EventsDataSet.makeWithEventIds(eventIds, DatabaseFactory.getAppDatabase());
        notifyDataSetChanged();
    }

    public void filter(long stageId, ScheduleDay startTime, ScheduleDay endTime, long eventTypeId) {
        long start = startTime == null ? 0 : startTime.getStart();
        long end = endTime == null ? Long.MAX_VALUE : endTime.getEnd();
        List<Long> eventIds;
        // This works like the stage and time filter above, but the query also restricts results to
        // one event type.
        eventIds = ModelQueries.getEventsByStageAndTimeAndType(DatabaseFactory.getAppDatabase(), stageId, start, end, eventTypeId);
        mData = EventsDataSet.makeWithEventIds(eventIds, DatabaseFactory.getAppDatabase());
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Fills one row from an event and its artist. Every section sets both its content and its
     * visibility on each call, because the holder belongs to a recycled view that may still show
     * another event's state. It is static so it relies only on its arguments and preferences, not
     * on adapter fields.
     */
    public static void processHolder(int position, Holder holder, final Event event, Artist artist, Database database, Context context, boolean hideSchedule) {

        holder.name.setText(event.getTitle());

        boolean scheduled = event.isScheduled();

        // Scheduled events use the theme's scheduled colour, and others use a fixed resource
        // colour.
        holder.name.setTextColor(scheduled
                ? ThemeManager.getScheduledTextColor(context)
                : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

        holder.name.setTag(event.getId());

        // Load the image for the event, defaulting to the placeholder image if one does not exist
        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);

        // The stage name is looked up from the database on each bind. A null or empty name hides
        // the stage label.
        String stageName = ModelQueries.getStageNameById(database, event.getStageId());

        if(stageName == null || stageName.isEmpty()) {
            holder.stage.setVisibility(View.GONE);
        } else {
            holder.stage.setText(stageName);
            holder.stage.setVisibility(View.VISIBLE);
        }

        if(hideSchedule) {
            // hide schedules, don't show how many times its added
            holder.schedules.setVisibility(View.GONE);
        } else {
            // show how many times this event has been scheduled by the user
            long schedules = event.scheduled();
            // For example, a count of 3 shows as "3 " followed by the scheduled label string.
            holder.schedules.setText(schedules + " " + context.getString(R.string.scheduled_label));
            holder.schedules.setVisibility(View.VISIBLE);
        }

        String eventTypeColor = ModelQueries.getEventTypeColor(database, event.getEventTypeId());
        // A null or empty colour skips parsing, and a value that fails to parse also gives null.
        // For example, "notacolour" yields null, which hides the type label and strip below.
        Integer typeColor = (eventTypeColor == null || eventTypeColor.isEmpty()) ? null : parseColorOrNull(eventTypeColor);
        // Both the type label and the side colour strip are hidden when the type has no valid
        // colour or the preferences turn type colours off.
        if(typeColor == null || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
            holder.type.setVisibility(View.GONE);
            // INVISIBLE keeps the strip's space in the layout, while GONE removes the type label
            // entirely.
            holder.sideColor.setVisibility(View.INVISIBLE);
        } else {
            holder.type.setVisibility(View.VISIBLE);
            holder.sideColor.setVisibility(View.VISIBLE);
            // The colour was trimmed and parsed above, because Color.parseColor throws on
            // surrounding spaces or a malformed value.
            holder.type.setTextColor(typeColor);
            holder.type.setText(ModelQueries.getEventTypeName(database, event.getEventTypeId()));
            // This expects the type label to carry a left compound drawable. mutate gives this row
            // its own drawable state so the tint does not spread to other rows sharing it, and the
            // filter is cleared before the new SRC_ATOP tint is applied.
            Drawable dr = holder.type.getCompoundDrawables()[0];
            dr.mutate().setColorFilter(null);
            dr.setColorFilter(typeColor, PorterDuff.Mode.SRC_ATOP);

            holder.type.setCompoundDrawables(dr, null, null, null);
            holder.sideColor.setBackgroundColor(typeColor);
        }

        if(event.isFeatured()) {
            holder.featured.setVisibility(View.VISIBLE);
        } else {
            holder.featured.setVisibility(View.GONE);
        }

        // Tickets Remaining details
        if(PreferencesFactory.getGlobalPreferences().isTicketsRemainingEnabled() && PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            holder.ticketsRemaining.setVisibility(View.VISIBLE);
            // The count is cast to int, so it shows as a whole number before the label.
            holder.ticketsRemaining.setText((int)event.getTicketsAvailable() + " " + context.getString(R.string.seats_remaining_label));
        } else {
            holder.ticketsRemaining.setVisibility(View.GONE);
        }


        // Buy Tickets details
        if(event.isPaidEvent()  && event.getTicketingUrl() != null && event.getTicketingUrl().length() > 1) {
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(event.getTicketingUrl());
            holder.getTickets.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String getTicketsLabel = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);
                    // With no deep link configured, the click is tracked in analytics and the
                    // ticketing URL opens in WebActivity. Otherwise the configured package name is
                    // checked: if it is installed, the URL is opened with ACTION_VIEW for the
                    // system to route; if not, the store details page for that package opens.
                    if(!PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink()){
                        // Analytics: buy tickets click
                        AnalyticsManagerVersion4.trackEvent(
                                v.getContext(),
                                v.getContext().getString(R.string.analytics_category_buy_tickets),
                                v.getContext().getString(R.string.analytics_action_click),
                                event.getTitle());

                        Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                        intent.putExtra("title_string", getTicketsLabel);
                        intent.putExtra("webview_url", event.getTicketingUrl());

                        v.getContext().startActivity(intent);
                    } else {
                        String packageName =  PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();
                        String urlString = event.getTicketingUrl();
                        boolean isInstalled = isPackageInstalled(packageName, ContextHelper.getApplicationContext());
                        if(isInstalled){ //yes the app is installed on this device
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            v.getContext().startActivity(intent);
                        } else{
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
                        }
                    }
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }


        // Register button
        boolean hasRegistrationUrl = !TextUtils.isEmpty(event.getRegistrationUrl());

        holder.register.setVisibility(hasRegistrationUrl ? View.VISIBLE : View.GONE);

        if(hasRegistrationUrl){
            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", "Register");
                    intent.putExtra("webview_url", event.getRegistrationUrl());

                    v.getContext().startActivity(intent);
                }
            });

        }


        // Ticket Status details
        if(event.getTicketStatus() == null || event.getTicketStatus().length() <= 1 || !PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            holder.ticketStatus.setVisibility(View.GONE);
        } else {
            holder.ticketStatus.setText(event.getTicketStatus());
            holder.ticketStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null instead of throwing when the trimmed string is not a colour Color.parseColor
     * accepts.
     */
    public static Integer parseColorOrNull(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * @param packageName - name of the package (such as com.mypackage)
     * @param context
     * @return true if the app is installed on the device, false otherwise.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed. Only
        // whether the call succeeds matters; the returned info is ignored.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Holder pattern
    public static class Holder {

        public ImageView image;
        public TextView name;
        public TextView featured;
        public TextView schedules;
        public TextView ticketStatus;
        public TextView stage;
        public TextView type;
        public View sideColor;
        public ViewGroup getTickets;
        public TextView getTicketsText;
        public ViewGroup register;
        public TextView registerText;

        public TextView ticketsRemaining;

        /**
         * Each view is found once per inflated row. The casts assume the event_list_item layout
         * uses these view types for these ids.
         */
        public Holder(View v) {
            image = (ImageView) v.findViewById(R.id.event_list_item_image);
            name = (TextView) v.findViewById(R.id.event_list_item_name);
            featured = (TextView) v.findViewById(R.id.event_list_item_featured_image);
            stage = (TextView) v.findViewById(R.id.event_list_item_stage);
            schedules = (TextView) v.findViewById(R.id.event_list_item_schedules);
            type = (TextView) v.findViewById(R.id.event_list_item_type);
            sideColor = v.findViewById(R.id.event_type_side_color);
            ticketStatus = (TextView) v.findViewById(R.id.event_list_item_ticket_status);
            getTickets = (ViewGroup) v.findViewById(R.id.event_list_item_get_tickets);
            getTicketsText = (TextView) v.findViewById(R.id.event_list_item_get_tickets_txt);

            //ticketsRemaining
            ticketsRemaining = (TextView) v.findViewById(R.id.event_list_item_tickets_remaining);

            //register
            register = (ViewGroup) v.findViewById(R.id.event_list_item_register);
            registerText = (TextView) v.findViewById(R.id.event_list_item_register_txt);
        }
    }
}
