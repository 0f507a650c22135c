package com.bridania.master.form.models.items;

import com.bridania.master.form.FormItemType;

/**
 * One input of a form section; its item id is the key of its answer in the posted form.
 */
public interface FormItem {
    String getItemId();

    FormItemType getType();

    String getName();

    int getWidth();

    boolean isRequired();
}
