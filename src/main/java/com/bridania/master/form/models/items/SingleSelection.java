/*
 * Model for a single-choice item: the option strings to pick from, plus label and placeholder
 * text, on top of the base item fields.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SingleSelection extends BaseFormItem {
    /**
     * Options stay in JSON array order; an absent Options key leaves this null rather than empty.
     */
    @SerializedName("Options")
    private List<String> options;
    @SerializedName("LabelText")
    private String labelText;
    @SerializedName("Placeholder")
    private String placeholder;

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
