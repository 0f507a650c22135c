package com.bridania.master.form.views;

import android.view.View;

import com.bridania.master.form.models.items.FormItem;

/**
 * The view of one form item: builds its widget, holds the answer and checks it.
 */
public interface FormView {
    View getView();

    FormItem getFormItem();

    void setResponse(String response);

    String getResponse();

    boolean isValid();

    void showError();
}
