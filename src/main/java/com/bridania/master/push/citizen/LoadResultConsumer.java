/*
 * Success handler for the settings fetch. It turns the response body into the list model and
 * attaches a new CitizenPushSettingAdapter, with a vertical LinearLayoutManager, to the fragment's
 * RecyclerView. A non-successful HTTP response shows the load error dialog instead.
 */
package com.bridania.master.push.citizen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

final class LoadResultConsumer implements Consumer {
    private final LiveChatPushTagSelectionFragment fragment;

    @Override
    public final void accept(Object response) throws JSONException {
        Response resp = (Response) response;
        if (resp.isSuccessful()) {
            // The body is read as a String. A body that is not a JSON object, or one that lacks a
            // push_notifications array, makes the JSONObject calls throw a JSONException out of
            // accept.
            String s = (String) resp.body();
            JSONObject json = new JSONObject(s);
            JSONArray pushNotificationListArr =
                    json.getJSONArray("push_notifications");
            // The TypeToken supplies the element type that erasure would drop, and Gson builds an
            // ArrayList for a List type, which is why the result can be held as an ArrayList.
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CitizenPushNotification>>() {
            }.getType();
            ArrayList<CitizenPushNotification> notifications =
                    gson.fromJson(pushNotificationListArr.toString(), listType);

            RecyclerView.Adapter adapter = new CitizenPushSettingAdapter(notifications);
            // The layout manager and adapter are set on each successful load, replacing any
            // earlier ones.
            fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
            fragment.recyclerView.setAdapter(adapter);
        } else {
            fragment.showLoadErrorDialog();
        }
    }

    LoadResultConsumer(LiveChatPushTagSelectionFragment liveChatPushTagSelectionFragment) {
        this.fragment = liveChatPushTagSelectionFragment;
    }
}
