/*
 * Shared base for form item models, implementing FormItem with the ItemId, Type, Name, Width and
 * Required keys that the item subclasses inherit.
 */
package com.bridania.master.form.models.items;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class BaseFormItem implements FormItem {
    @SerializedName("ItemId")
    private String itemId;
    @SerializedName("Type")
    private FormItemType type;
    @SerializedName("Name")
    private String name;
    /**
     * Defaults to 100 when the JSON has no Width key, because Gson keeps field initializers when
     * it builds the object through the implicit no-argument constructor.
     */
    @SerializedName("Width")
    private int width = 100;
    /**
     * An absent Required key means false.
     */
    @SerializedName("Required")
    private boolean required;

    @Override
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String formItemId) {
        this.itemId = formItemId;
    }

    @Override
    public FormItemType getType() {
        return type;
    }

    public void setType(FormItemType type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
