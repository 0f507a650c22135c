/*
 * Adapts a View.OnClickListener into a ClickableSpan, so a clicked range of text forwards the
 * click to the listener given at construction.
 */
package com.bridania.master.util;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    /*-------------------------------------
     *	IMPLEMENTATION DETAILS
    --------------------------------------*/

    private View.OnClickListener listener;

    public ClickSpan(View.OnClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View widget) {
        // The listener is called without a check, so it must be non-null.
        listener.onClick(widget);
    }
}
