/*
 * Presents a form item as a labelled on/off switch, set initially from the item's default value.
 * The response travels as the strings "true" and "false": getResponse writes them and setResponse
 * parses them. A toggle can never be invalid, so showError has nothing to do.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.Toggle;
import com.bridania.master.view.FestToggle;

public class ToggleView implements FormView {
    private Context context;
    private FestToggle toggle;
    private FormItem formItem;

    public ToggleView(Context context, FormItem item) {
        this.context = context;
        formItem = item;
    }

    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.form_toggle_layout, null);
        TextView text = (TextView) view.findViewById(R.id.toggle_text);
        toggle = (FestToggle) view.findViewById(R.id.toggle);

        Toggle item = (Toggle) formItem;

        text.setText(item.getText());
        toggle.setChecked(item.isDefaultValue());
        view.setTag(formItem.getItemId());

        return view;
    }

    @Override
    public FormItem getFormItem() {
        return formItem;
    }

    @Override
    public void setResponse(String response) {
        // Boolean.valueOf turns the switch on only for "true", ignoring case. Any other string,
        // including null, turns it off.
        toggle.setChecked(Boolean.valueOf(response));
    }

    @Override
    public String getResponse() {
        return String.valueOf(toggle.isChecked());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void showError() {

    }
}
