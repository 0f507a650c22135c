/*
 * Gson-mapped model of one terms-and-conditions entry: an item id and type, body text, and a
 * link's text and address, read from the ItemId, Type, Text, LinkText and Url keys.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class TermsAndConditions {
    @SerializedName("ItemId")
    private String itemId;
    @SerializedName("Type")
    private FormItemType type;
    @SerializedName("Text")
    private String text;
    /**
     * LinkText and Url are separate plain strings; neither is checked or combined with Text here.
     */
    @SerializedName("LinkText")
    private String linkText;
    @SerializedName("Url")
    private String url;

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

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
