/*
 * Gson-mapped model of the form's submit button, holding its item id, item type and label text
 * from the ItemId, Type and Text keys.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class SubmitButton {
    @SerializedName("ItemId")
    private String itemId;
    /**
     * A Type string with no matching enum constant leaves this null under Gson's enum mapping.
     */
    @SerializedName("Type")
    private FormItemType type;
    @SerializedName("Text")
    private String text;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public FormItemType getType() {
        return type;
    }

    public void setType(FormItemType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
