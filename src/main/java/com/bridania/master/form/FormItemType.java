package com.bridania.master.form;

import com.google.gson.annotations.SerializedName;

/**
 * The "Type" of each entry in a form file; FormParser picks the model class, and FormFragment the
 * view, from it.
 */
public enum FormItemType {
    @SerializedName("Header")
    HEADER,
    @SerializedName("EditLineText")
    EDIT_LINE_TEXT,
    @SerializedName("SingleLineNumeric")
    SINGLE_LINE_NUMERIC,
    @SerializedName("SingleSelection")
    SINGLE_SELECTION,
    @SerializedName("Toggle")
    TOGGLE,
    @SerializedName("TermsAndConditions")
    TERMS_AND_CONDITIONS,
    @SerializedName("SubmitButton")
    SUBMIT_BUTTON
}
