/*
 * Builds and runs a single text input row of a form: getView inflates the layout, sizes it by the
 * item's width weight, labels it, configures the input field and wires validation to focus loss.
 * The input field is only assigned inside getView, so getView has to run before setResponse,
 * getResponse, isValid or showError. Validation flows from the focus listener or a caller through
 * isValid() into isValid(String). Subclasses change behaviour by overriding setInputType and
 * isValid(String).
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.form.NativeFormTextInputEditText;
import com.bridania.master.form.models.items.EditLineText;
import com.bridania.master.form.models.items.FormItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditLineTextView implements FormView {
    private Context context;
    private EditLineText item;
    /**
     * Package-visible so subclasses can set its input type; it is assigned only in getView.
     */
    NativeFormTextInputEditText inputField;

    public EditLineTextView(Context context, FormItem item) {
        this.context = context;
        this.item = (EditLineText)item;
    }

    @Override
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.form_edittext_layout, null);

        // A positive width becomes a LinearLayout weight with zero width, so a width of 2 beside a
        // width of 1 takes two thirds of the row. Zero or less keeps the layout's own size.
        if (item.getWidth() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = 0; // width is taken from the weight
            params.weight = item.getWidth();
            view.setLayoutParams(params);
        }

        TextView label = (TextView) view.findViewById(R.id.label);
        inputField = (NativeFormTextInputEditText)view.findViewById(R.id.input);
        // Called before the line count is set; subclasses override it to pick a different
        // keyboard.
        setInputType();
        inputField.setLines(item.getLines());
        // More than one line turns off single-line mode so the extra rows actually show.
        if (item.getLines() > 1) {
            inputField.setSingleLine(false);
        }
        String labelText = item.getLabelText();
        String placeholder = item.getPlaceholder();
        // Required items get an asterisk, so the label "Name" shows as "Name*".
        label.setText(item.isRequired() ? labelText + "*" : labelText);
        inputField.setHint(placeholder);

        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field. It shows the error image on
                // failure and clears it once the text passes.
                if (!hasFocus) {
                    if (!isValid()) {
                        showError();
                    } else {
                        inputField.hideErrorImage();
                    }
                }
            }
        });
        view.setTag(item.getItemId());

        return view;
    }

    public void setInputType() {
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public FormItem getFormItem() {
        return item;
    }

    @Override
    public void setResponse(String response) {
        inputField.setText(response);
    }

    @Override
    public String getResponse() {
        return inputField.getText().toString();
    }

    /**
     * Only required items are checked: empty text fails, and a regex, if set, must match the whole
     * text, so "\\d{3}" rejects both "12a" and "1234". Non-required items always pass, even when
     * empty.
     */
    public boolean isValid(String response) {
        if (item.isRequired()) {
            if (response.isEmpty()) {
                return false;
            }

            String regex = item.getValidationRegex();

            if (regex != null) {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(response);

                return matcher.matches();
            }
        }

        return true;
    }

    @Override
    public boolean isValid() {
        return isValid(getResponse());
    }

    @Override
    public void showError() {
        inputField.showErrorImage();
    }
}
