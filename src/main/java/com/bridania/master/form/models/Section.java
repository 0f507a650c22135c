/*
 * Model of one form section: an id and its form items in list order.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.models.items.FormItem;

import java.util.ArrayList;
import java.util.List;

public class Section {
    private String sectionId;
    private ArrayList<FormItem> formItemList;

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public List<FormItem> getFormItemList() {
        return formItemList;
    }

    /**
     * The setter takes an ArrayList while the getter exposes the same stored object as a List.
     */
    public void setFormItemList(ArrayList<FormItem> formItemList) {
        this.formItemList = formItemList;
    }
}
