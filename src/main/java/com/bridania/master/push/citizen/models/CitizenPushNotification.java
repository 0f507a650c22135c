package com.bridania.master.push.citizen.models;

import com.google.gson.annotations.SerializedName;

/**
 * One live-chat push setting from the Citizen "push_notifications" list: the setting's id, the
 * label shown beside its toggle and whether it is on. The toggle changes enabled; the enabled ids
 * are posted back.
 */
public class CitizenPushNotification {

    @SerializedName("id")
    private String id;

    @SerializedName("label")
    private String label;

    @SerializedName("enabled")
    private boolean enabled;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
