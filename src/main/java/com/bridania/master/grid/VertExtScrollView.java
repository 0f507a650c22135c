/*
 * Vertical scroll view that passes each scroll change, after the platform handles it, to at most
 * one ScrollViewListener. It passes itself along, so a listener shared by several views can tell
 * which one scrolled.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VertExtScrollView extends ScrollView {
    private ScrollViewListener listener = null;

    public VertExtScrollView(Context context) {
        super(context);
    }

    public VertExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VertExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any previous listener; passing null stops the notifications.
     */
    public void setScrollViewListener(ScrollViewListener sl) {
        listener = sl;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldx, oldy);

        }
    }

}
