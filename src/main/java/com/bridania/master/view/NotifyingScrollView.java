/*
 * A ScrollView that forwards every scroll position change to at most one listener, passing itself
 * with the new and old horizontal and vertical offsets.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    };

    private OnScrollChangedListener scrollChangedListener;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the ScrollView has handled the change before the listener hears of
        // it.
        super.onScrollChanged(l, t, oldl, oldt);

        if(scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        // Only one listener is held: a new one replaces the old, and null stops the callbacks.
        this.scrollChangedListener = scrollChangedListener;
    }

}
