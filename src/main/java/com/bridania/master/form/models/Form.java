/*
 * Top-level model of one form definition: its id, whether it is required, a title, a header,
 * ordered sections of items, terms-and-conditions entries and a submit button.
 */
package com.bridania.master.form.models;

import java.util.List;

public class Form {
    private int appFormId;
    private boolean required;
    private String viewTitle;
    private Header header;
    private List<Section> sectionList;
    private List<TermsAndConditions> termsAndConditions;
    private SubmitButton submitButton;

    public int getAppFormId() {
        return appFormId;
    }

    public void setAppFormId(int appFormId) {
        this.appFormId = appFormId;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public void setViewTitle(String titleText) {
        this.viewTitle = titleText;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change the form.
     */
    public List<Section> getSectionList() {
        return sectionList;
    }

    public void setSectionList(List<Section> sectionList) {
        this.sectionList = sectionList;
    }

    public SubmitButton getSubmitButton() {
        return submitButton;
    }

    public void setSubmitButton(SubmitButton submitButton) {
        this.submitButton = submitButton;
    }

    public List<TermsAndConditions> getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(List<TermsAndConditions> termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }
}
