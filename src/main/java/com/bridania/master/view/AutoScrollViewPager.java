/*
 * ViewPager that advances its pages on a java.util.Timer. startPaging swaps in a fresh Timer
 * running a PageAdvanceTask at a fixed rate. Each tick hops to the UI thread through the host
 * Activity and selects the next page, wrapping to 0 after the last one. Leaving the window cancels
 * the timer and records whether it was running, so the next attach restarts it. Both constructors
 * call initialize(), which starts paging right away.
 */
package com.bridania.master.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollViewPager extends ViewPager {

    private static final String TAG = "AutoScrollViewPager";
    /**
     * Milliseconds between page advances, used as the period for scheduleAtFixedRate.
     */
    private long pagingInterval;
    private boolean shouldAutoStart;
    private Timer timer;
    /**
     * Set on detach when a timer was running; the next attach reads it and then clears it.
     */
    private boolean resumePagingOnAttach;

    public AutoScrollViewPager(Context context) {
        super(context);
        initialize();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
        // Defaults: a 3600 ms interval with auto-start on.
        initialize(3600, true);
    }

    public void initialize(long pagingInterval, boolean shouldAutoStart) {
        this.pagingInterval = pagingInterval;
        this.shouldAutoStart = shouldAutoStart;

        if (this.shouldAutoStart) {
            startPaging();
        }
    }

    /**
     * The cast throws ClassCastException when the context is not an Activity; it is caught, the
     * method returns null, and ticks then do nothing.
     */
    private Activity getActivity() {
        Activity result = null;
        try {
            result = (Activity) getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setPagingInterval(long pagingInterval) {
        this.pagingInterval = pagingInterval;

        // Restarts the timer so the new period takes effect. This also starts paging if it had
        // been stopped.
        stopPaging();
        startPaging();
    }

    public void setShouldAutoStart(boolean shouldAutoStart) {
        this.shouldAutoStart = shouldAutoStart;
    }

    /**
     * Each call cancels an existing Timer before it creates a new one, so only one timer advances
     * the pager.
     */
    public void startPaging() {
        stopPaging();
        timer = new Timer();
        TimerTask advanceTask = new PageAdvanceTask(this);
        // Zero initial delay: the first tick runs at once and selects page 0, because currentPage
        // starts at 0.
        timer.scheduleAtFixedRate(advanceTask, 0, pagingInterval);
    }

    public void stopPaging() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumePagingOnAttach && timer == null) {
            startPaging();
        }
        resumePagingOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether paging was active before the timer is cancelled, so onAttachedToWindow
        // can resume it.
        resumePagingOnAttach = timer != null;
        stopPaging();
        super.onDetachedFromWindow();
    }

    private final class PageAdvanceTask extends TimerTask {

        int currentPage = 0;
        ViewPager viewPager;

        public PageAdvanceTask(ViewPager viewPager) {
            this.viewPager = viewPager;
            // Replaces the pager's single page-change listener so that manual swipes also move
            // currentPage. Every startPaging builds a new task and installs a new listener.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int pageNumber) {
                    currentPage = pageNumber;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
        }

        @Override
        public final void run() {
            // TimerTask.run executes on the Timer's background thread, so the page change must go
            // through runOnUiThread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (viewPager.getAdapter() == null) {
                            return;
                        }

                        // Wraps around: with 3 pages, the ticks select 0, 1 and 2, then
                        // currentPage reaches 3 and is reset to 0.
                        if (currentPage == viewPager.getAdapter().getCount()) {
                            currentPage = 0;
                        }

                        // Post-increment: selects currentPage with a smooth scroll, then points
                        // currentPage at the following page.
                        viewPager.setCurrentItem(currentPage++, true);
                    }
                });
            }
        }
    }
}
