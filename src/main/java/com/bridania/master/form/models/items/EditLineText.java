/*
 * Model for a text entry item. It adds a label, a placeholder, a line count and an optional
 * validation pattern to the base item fields.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

public class EditLineText extends BaseFormItem {
    @SerializedName("LabelText")
    private String labelText;
    @SerializedName("Placeholder")
    private String placeholder;
    /**
     * One line unless the JSON sets Lines, since Gson keeps this initializer.
     */
    @SerializedName("Lines")
    private int lines = 1;
    /**
     * Kept as a raw string; compiling and matching it is left to whatever reads it.
     */
    @SerializedName("ValidationRegex")
    private String validationRegex;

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

    public String getValidationRegex() {
        return validationRegex;
    }

    public void setValidationRegex(String validationRegex) {
        this.validationRegex = validationRegex;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }
}
