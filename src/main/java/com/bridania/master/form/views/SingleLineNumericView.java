/*
 * Numeric variant of the text row: it switches the keyboard to number input and applies stricter
 * checks to required items. A required response must be non-empty, parse as a long, fall inside
 * the item's bounds and match its regex if one is set. The first failing check returns false, and
 * non-required items always pass.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.InputType;

import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.SingleLineNumeric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleLineNumericView extends EditLineTextView {

    public SingleLineNumericView(Context context, FormItem item) {
        super(context, item);
    }

    @Override
    public void setInputType() {
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public boolean isValid(String response) {
        SingleLineNumeric formItem = (SingleLineNumeric) getFormItem();

        if (getFormItem().isRequired()) {
            if (response.isEmpty()) {
                return false;
            }

            // Parsing as a long rejects text such as "4.5" or "12a", as well as values beyond the
            // long range.
            try {
                Long.parseLong(response);
            } catch (Exception e) {
                return false;
            }

            // Runs after the parse check, so the range test only ever sees text that parses.
            if (!isWithinRange(formItem, response)) {
                return false;
            }

            String regex = formItem.getValidationRegex();
            if (regex != null) {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(response);

                if (!matcher.matches()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A bound of zero counts as unset. With maximum 100 and minimum 10, "5" fails and "50" passes.
     * With maximum 100 and minimum 0, only the maximum applies, so "-5" passes. Any exception is
     * printed and yields false.
     */
    private static boolean isWithinRange(SingleLineNumeric formItem, String response) {
        try {

            // each bound is only checked when it is set
            if (formItem.getMaximimum() == 0 && formItem.getMinimum() == 0) {
                return true;
            } else {
                long numericResponse = Long.parseLong(response);

                if ((formItem.getMaximimum() != 0 && numericResponse > formItem.getMaximimum())
                        || (formItem.getMinimum() != 0 && numericResponse < formItem.getMinimum())) {
                    return false;
                } else {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
