/*
 * Gson-mapped model of a form's header block. The capitalized JSON keys named in @SerializedName
 * fill an item id, an item type, a title, a description, two image strings and a sponsor link.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class Header {
    @SerializedName("ItemId")
    private String itemId;
    /**
     * Gson maps the enum by constant name, and a value with no matching constant leaves this null,
     * so callers should allow a null type.
     */
    @SerializedName("Type")
    private FormItemType type;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    /**
     * HeaderImage and SponsorImage are kept as plain strings; nothing here loads or checks them.
     */
    @SerializedName("HeaderImage")
    private String headerImage;
    @SerializedName("SponsorImage")
    private String sponsorImage;
    @SerializedName("SponsorUrl")
    private String sponsorUrl;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getSponsorImage() {
        return sponsorImage;
    }

    public void setSponsorImage(String sponsorImage) {
        this.sponsorImage = sponsorImage;
    }

    public String getSponsorUrl() {
        return sponsorUrl;
    }

    public void setSponsorUrl(String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
    }
}
