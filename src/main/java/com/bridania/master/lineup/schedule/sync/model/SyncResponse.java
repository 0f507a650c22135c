/*
 * Gson model of a schedule sync reply: the user's event ids from "UserEvents" and a message from
 * "ResponseMessage". @Expose keeps both fields when Gson excludes fields without that annotation.
 */
package com.bridania.master.lineup.schedule.sync.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncResponse {

    @SerializedName("UserEvents")
    @Expose
    private List<Long> userEvents;
    @SerializedName("ResponseMessage")
    @Expose
    private String response;

    public List<Long> getUserEvents()
    {
        return userEvents;
    }

    public void setUserEvents(List<Long> userEvents)
    {
        this.userEvents = userEvents;
    }

    public String getResponse()
    {
        return response;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }


}
