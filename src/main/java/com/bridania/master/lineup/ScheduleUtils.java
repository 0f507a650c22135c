package com.bridania.master.lineup;

import android.content.ContentValues;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.schedule.sync.model.SyncResponse;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Schedule sync with the Fest API: postSyncData sends the sync user's credentials and the
 * schedule changes not yet synced (the dirty ScheduledEvents); handleSyncResponse makes the
 * user's schedule the list of "UserEvents" the server answers with.
 */
public class ScheduleUtils {

    public static final String TAG = "ScheduleUtils";

    /** Relative path of the sync service under the Fest API base URL. */
    static final String SYNC_SERVICE = "Fest.svc/schedule/sync";

    /** handleSyncResponse results: synced, the server refused (retry later), wrong credentials. */
    public static final int SYNC_OK = 0;
    public static final int SYNC_FAILED = 1;
    public static final int SYNC_AUTHENTICATION_FAILED = 2;

    /**
     * Posts the schedule changes; emits the server's reply with its body read as a SyncResponse
     * (a body that is not one gives a null body).
     */
    public static Observable<Response<SyncResponse>> postSyncData() {
        return Observable.fromCallable(() -> createSyncBody())
                .flatMap(body -> FestApiClient.getInstance().getService().postEventSyncList(SYNC_SERVICE, body))
                .map(response -> toSyncResponse(response));
    }

    static String createSyncBody() throws JSONException {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        Database userDatabase = DatabaseFactory.getUserDatabase();

        JSONArray packets = new JSONArray();
        for (Long eventId : ScheduledEvent.getDirtyEvents(userDatabase)) {
            ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);
            JSONObject packet = new JSONObject();
            packet.put("EventId", eventId);
            packet.put("IsScheduled", scheduledEvent.isScheduled());
            packet.put("PhoneDateUnix", scheduledEvent.getScheduledTime());
            packets.put(packet);
        }

        JSONObject body = new JSONObject();
        body.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
        body.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
        body.put("Username", appPreferences.getSyncUsername());
        body.put("Password", appPreferences.getSyncPassword());
        body.put("SchedulePackets", packets);
        return body.toString();
    }

    static Response<SyncResponse> toSyncResponse(Response<String> response) {
        if (!response.isSuccessful()) {
            ResponseBody errorBody = response.errorBody() != null ? response.errorBody()
                    : ResponseBody.create(MediaType.parse("text/plain"), "");
            return Response.error(errorBody, response.raw());
        }
        SyncResponse syncResponse = null;
        try {
            syncResponse = new Gson().fromJson(response.body(), SyncResponse.class);
        } catch (Exception e) {
            // not a sync reply: handled as a failed sync
        }
        return Response.success(syncResponse, response.raw());
    }

    /**
     * Applies the server's reply: on success the posted changes are marked synced, the user is
     * logged in to sync, and the schedule becomes the server's "UserEvents". Returns SYNC_OK,
     * SYNC_AUTHENTICATION_FAILED (401/403: the sync login is dropped) or SYNC_FAILED. Takes the
     * items of postSyncData's stream, which some callers hold untyped.
     */
    public static int handleSyncResponse(Object reply) {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        if (!(reply instanceof Response)) {
            return SYNC_FAILED;
        }
        Response<?> response = (Response<?>) reply;
        if (response.code() == 401 || response.code() == 403) {
            appPreferences.setSyncLoggedIn(false);
            return SYNC_AUTHENTICATION_FAILED;
        }
        if (!response.isSuccessful() || !(response.body() instanceof SyncResponse)) {
            return SYNC_FAILED;
        }
        SyncResponse syncResponse = (SyncResponse) response.body();
        if (syncResponse.getUserEvents() == null) {
            return SYNC_FAILED;
        }

        mergeUserEvents(syncResponse.getUserEvents());
        appPreferences.setSyncLoggedIn(true);
        return SYNC_OK;
    }

    /**
     * The server's list already holds the posted changes, so it replaces the local schedule:
     * listed events are put on it, other scheduled events are taken off, and nothing stays dirty.
     */
    static void mergeUserEvents(List<Long> userEvents) {
        Database userDatabase = DatabaseFactory.getUserDatabase();
        List<Long> scheduled = new ArrayList<>(ScheduledEvent.getScheduledEvents(userDatabase));

        for (Long eventId : userEvents) {
            if (eventId != null && !scheduled.contains(eventId)) {
                new ScheduledEvent(eventId).putOnScheduleFromSync();
            }
        }

        ContentValues unscheduled = new ContentValues();
        unscheduled.put(ScheduledEvent.KEY_IS_SCHEDULED, 0);
        unscheduled.put(ScheduledEvent.KEY_IS_DIRTY, 0);
        for (Long eventId : scheduled) {
            if (!userEvents.contains(eventId)) {
                userDatabase.update(ScheduledEvent.KEY_TABLE_NAME, unscheduled,
                        ScheduledEvent.KEY_ID + "=?", new String[]{String.valueOf(eventId)});
            }
        }

        for (Long eventId : ScheduledEvent.getDirtyEvents(userDatabase)) {
            new ScheduledEvent(eventId).clearDirty();
        }
    }
}
