/*
 * Model for an on/off item with its text and its starting state from DefaultValue.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

public class Toggle extends BaseFormItem {
    @SerializedName("Text")
    private String text;
    /**
     * A missing DefaultValue key leaves this false.
     */
    @SerializedName("DefaultValue")
    private boolean defaultValue;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
