/*
 * A ViewPager whose touch paging can be switched off, either by a fixed flag or by a callback
 * asked about each motion event. Both touch overrides follow the same rule. A callback that is set
 * takes precedence over the flag. When swiping is refused, the event is neither intercepted nor
 * consumed, so it passes on to child views or goes unhandled.
 */
package com.bridania.master.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeViewPager extends ViewPager {

    /**
     * Asked once per event in each touch override; returning false for an event keeps the pager
     * from acting on that event.
     */
    public interface SwipeEnabledCallback {
        boolean swipeEnabled(MotionEvent motionEvent);
    }

    private SwipeEnabledCallback swipeEnabledCallback;
    /**
     * Consulted only while no callback is set; defaults to true so the pager pages normally.
     */
    private boolean swipeEnabled = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (swipeEnabledCallback != null) {
            boolean shouldSuper = swipeEnabledCallback.swipeEnabled(event);
            boolean superValue = false;

            if (shouldSuper) {
                superValue = super.onInterceptTouchEvent(event);
            }

            return superValue;
        }
        else if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        else {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (swipeEnabledCallback != null) {
            boolean shouldSuper = swipeEnabledCallback.swipeEnabled(event);
            boolean superValue = false;

            if (shouldSuper) {
                superValue = super.onTouchEvent(event);
            }

            return superValue;
        }
        else if (swipeEnabled) {
            return super.onTouchEvent(event);
        }
        else {
            return false;
        }

    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Passing null falls back to the swipeEnabled flag.
     */
    public void setSwipeEnabledCallback(SwipeEnabledCallback swipeEnabledCallback) {
        this.swipeEnabledCallback = swipeEnabledCallback;
    }
}
