/*
 * Renders a form item as a labelled dropdown whose first entry is the item's placeholder, so
 * position 0 means no real choice. getView builds the spinner and a listener that caches the
 * chosen text. getResponse returns that cached text, while isValid reads the spinner position
 * directly. The spinner is only assigned in getView, so getView must run before any other method.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.SingleSelection;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionView implements FormView {
    private Context context;
    private AppCompatSpinner spinner;
    private FormItem formItem;
    /**
     * Last chosen option text. It is null before any selection event and while the placeholder is
     * selected.
     */
    private String selection;

    public SingleSelectionView(Context context, FormItem item) {
        this.context = context;
        this.formItem = item;
    }

    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.form_single_selection_layout, null);
        TextView label = (TextView) view.findViewById(R.id.label);
        spinner = (AppCompatSpinner) view.findViewById(R.id.spinner);

        SingleSelection item = (SingleSelection) formItem;

        // Same weighting as the text rows: a positive width becomes a layout weight with zero
        // width.
        if (formItem.getWidth() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = 0; // width is taken from the weight
            params.weight = formItem.getWidth();
            view.setLayoutParams(params);
        }
        String labelText = item.getLabelText();

        label.setText(formItem.isRequired() ? labelText + "*" : labelText);


        List<String> optionsList = item.getOptions();
        if (optionsList == null) {
            optionsList = new ArrayList<>();
        }
        // The placeholder is inserted at index 0 of the item's option list, or of a new list when
        // there is none. This shifts the real options to positions 1 and up.
        optionsList.add(0, item.getPlaceholder());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                view.getContext(),
                android.R.layout.simple_spinner_item,
                optionsList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text is cached here; getResponse returns it, and before any selection
                // event or while the placeholder is shown it is null.
                selection = position == 0 ? null : (String) parent.getItemAtPosition(position);
                TextView textView = (TextView) spinner.getSelectedView();
                // Clears any error marker on the text of the newly selected row.
                textView.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Having nothing selected is treated as an error and shown in red.
                showError();
            }

        });
        view.setTag(formItem.getItemId());

        return view;
    }

    @Override
    public FormItem getFormItem() {
        return formItem;
    }

    @Override
    public void setResponse(String response) {
        // Finds the first entry equal to the response. With no match the index stays 0, which
        // selects the placeholder. For entries [placeholder, "S", "M"], the response "M" selects
        // position 2.
        int count = spinner.getCount();
        int indexOfResponse=0;
        for (int i = 0; i < count; i++) {
            if (spinner.getItemAtPosition(i).equals(response)) {
                indexOfResponse = i;
                break;
            }
        }

        spinner.setSelection(indexOfResponse);
    }

    @Override
    public String getResponse() {
        return selection;
    }

    /**
     * Only required items need a real option: any index other than 0 passes, and non-required
     * items always pass.
     */
    public boolean isValid(int selectedIndex) {
        return !formItem.isRequired() || selectedIndex != 0;
    }


    @Override
    public boolean isValid() {
        return isValid(spinner.getSelectedItemPosition());
    }

    /**
     * Colours the text of the currently displayed row red.
     */
    @Override
    public void showError() {
        ((TextView)spinner.getSelectedView()).setTextColor(Color.RED);
    }
}
