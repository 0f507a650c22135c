/*
 * Text input field that shows form validation errors as an icon at the end of the field, with no
 * popup.
 */
package com.bridania.master.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class NativeFormTextInputEditText extends TextInputEditText {

    public NativeFormTextInputEditText(Context context) {
        super(context);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /***
     * Shows only the given drawable at the end of the field instead of the error popup.
     */
    @Override
    public void setError(CharSequence error, Drawable drawable) {
        // Replaces all four compound drawables, so any start, top or bottom drawable is cleared
        // whenever the error icon changes.
        setCompoundDrawables(null, null, drawable, null);
    }

    public void showErrorImage() {
        // TextView's one-argument setError supplies its standard error icon for non-null text and
        // null for null, so both helpers reach the override above.
        setError("");
    }

    public void hideErrorImage() {
        setError(null);
    }
}
