/*
 * Counts down to a start time in one-second ticks, writing zero-padded days, hours, minutes and
 * seconds into four TextViews found inside the given ViewFlipper. The flipper is hidden at
 * construction when no time remains, and again on finish before the callback runs.
 * CountdownFragment starts and cancels the timer.
 */
package com.bridania.master.discover.countdown;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;

/**
 * Handle all countdown methods
 */
public class FestCountdown extends CountDownTimer {

    public static final String TAG = "FestCountdown";
    private ViewFlipper viewFlipper;

    private TextView daysView;

    private TextView hoursView;

    private TextView minutesView;

    private TextView secondsView;

    private FestCountdownCallback callback;

    public FestCountdown(Long startTime, ViewFlipper v, FestCountdownCallback callback) {
        super(startTime, 1000);
        viewFlipper = v;
        this.callback = callback;
        daysView = (TextView) viewFlipper.findViewById(R.id.countdown_days_text_view);
        hoursView = (TextView) viewFlipper.findViewById(R.id.countdown_hours_text_view);
        minutesView = (TextView) viewFlipper.findViewById(R.id.countdown_min_text_view);
        secondsView = (TextView) viewFlipper.findViewById(R.id.countdown_sec_text_view);
        setVisible(startTime > 0);
    }

    @Override
    public void onFinish() {
        setVisible(false);
        callback.onCountdownFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The digit views exist only when the countdown panel was added to the flipper; without
        // them, ticks change nothing.
        if(daysView == null || hoursView == null || minutesView == null || secondsView == null) return;

        // For 90,061,000 ms: 90,061 s gives 25 hours, which is 1 day and 1 hour; minutes are 1,501
        // minus 1,500, giving 1; seconds are 90,061 mod 60, giving 1. All four fields show "01".
        long seconds = millisUntilFinished / 1000;
        long hrs = seconds/3600;
        long days = hrs/24;
        hrs -= (24 * days);
        long mins = seconds/60 - ((days*24*60) + (hrs*60));
        long sec = seconds%60;

        // Only values below 10 get a leading zero, so 100 or more days show three digits.
        if(days < 10){
            daysView.setText("0"+days);
        } else {
            daysView.setText(String.valueOf(days));
        }

        if(hrs < 10){
            hoursView.setText("0"+hrs);
        } else {
            hoursView.setText(String.valueOf(hrs));
        }

        if(mins < 10){
            minutesView.setText("0"+mins);
        } else {
            minutesView.setText(String.valueOf(mins));
        }

        if(sec < 10){
            secondsView.setText("0"+sec);
        } else {
            secondsView.setText(String.valueOf(sec));
        }
    }

    public void setVisible(boolean b){
        if(viewFlipper != null){
            viewFlipper.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
}
