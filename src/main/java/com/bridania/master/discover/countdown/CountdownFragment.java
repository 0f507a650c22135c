/*
 * Builds a ViewFlipper that rotates through pre-festival panels: a countdown, a ticket link, the
 * Twitter hashtag and a custom text. Each panel is added only when the preferences, and for the
 * countdown the pre-festival check, allow it. onViewCreated sets the flip interval and builds the
 * panels once. onResume shows the flipper and starts the timer only while it is pre-festival and
 * at least one panel exists, and onPause cancels and drops the timer, so each resume builds a
 * fresh FestCountdown from the remaining time. The protected hooks, including the empty
 * onCountdownFinished, can be overridden.
 */
package com.bridania.master.discover.countdown;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.bridania.master.web.WebActivity;

public class CountdownFragment extends Fragment {
    private static final String TAG = "CountdownFragment";

    protected FestCountdown mCountdownTimer;
    protected ViewFlipper   mViewFlipper;
    protected View          mCountdownLayout;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.countdown_fragment, container, false );
    }

    @Override
    public void onViewCreated( View v, Bundle savedInstanceState ) {
        super.onViewCreated( v, savedInstanceState );
        mViewFlipper = (ViewFlipper) v.findViewById( R.id.countdown_view_flipper );
        // ViewFlipper.setFlipInterval takes milliseconds, so the integer resource is read as a
        // delay in milliseconds between panels.
        mViewFlipper.setFlipInterval( getResources().getInteger( R.integer.AP_NOW_AND_NEXT_SPEED ) );
        setupViewFlipper();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Checked again on every resume because the festival may have started since the view was
        // built; in that case no timer is started.
        if( mViewFlipper.getChildCount() == 0 || !isCurrentTimePreFestival() ){
            mViewFlipper.setVisibility(View.GONE);
            return;
        }
        mViewFlipper.setVisibility(View.VISIBLE);
        startCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopCountdown also drops the timer, so the next resume computes the remaining time
        // afresh instead of restarting a stale duration.
        stopCountdown();
    }

    protected void setupViewFlipper() {
        setupCountdown();
        setupBuyTicketsView();

        // The name must not be null, since length() is called on it. A '#' is prefixed only when
        // none appears anywhere in it, so "fest" becomes "#fest".
        String twitterHashName = PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();
        View twitterHash = getLayoutInflater(getArguments()).inflate( R.layout.twitter_hash_layout, null, false );
        if(PreferencesFactory.getActiveAppPreferences().shouldShowTwitterHashtagInCountdown() && twitterHashName.length() != 0){
            if(!twitterHashName.contains("#")) twitterHashName = "#" + twitterHashName;
            ((TextView) twitterHash.findViewById( R.id.landing_twitter_hash)).setText(twitterHashName);
            mViewFlipper.addView(twitterHash);
        }

        View countdownCustomView = getLayoutInflater(getArguments()).inflate(R.layout.custom_text, null, false);
        if( PreferencesFactory.getActiveAppPreferences().shouldShowCustomTextInMarquee() ) {
            mViewFlipper.addView(countdownCustomView);
        }

        if(mViewFlipper.getChildCount() == 0 || !isCurrentTimePreFestival() ){
            mViewFlipper.setVisibility(View.GONE);
        } else {
            mViewFlipper.setVisibility(View.VISIBLE);
        }

        // Flipping starts only with two or more panels; a single panel simply stays in place.
        if( mViewFlipper != null && mViewFlipper.getChildCount() > 1 ) mViewFlipper.startFlipping();
    }

    /**
     * The view is inflated before the check because shouldShowBuyTickets passes it to
     * ViewUtils.shouldHideView.
     */
    protected void setupBuyTicketsView() {
        View view = this.getLayoutInflater(getArguments()).inflate(R.layout.buy_tickets_layout, null, false);
        if(!shouldShowBuyTickets(view)) return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManagerVersion4.trackEvent(view.getContext(),
                        view.getContext().getString(R.string.analytics_category_buy_tickets),
                        view.getContext().getString(R.string.analytics_action_click),
                        view.getContext().getString(R.string.analytics_label_marquee));

                // The ticket URL is read at tap time, not when the panel was built.
                String buyTickets = PreferencesFactory.getActiveAppPreferences().getTicketUrl();
                Intent ticketsIntent = WebActivity.createIntent(getActivity(),
                        buyTickets,
                        getString(R.string.tickets_title));
                getActivity().startActivity(ticketsIntent);
            }
        });
        mViewFlipper.addView(view);
    }

    /**
     * All three must hold: a non-empty ticket URL, a view not hidden by ViewUtils, and tickets not
     * turned off for the countdown.
     */
    protected boolean shouldShowBuyTickets(View view) {
        String ticketUrl = PreferencesFactory.getActiveAppPreferences().getTicketUrl();
        return (ticketUrl != null && !ticketUrl.isEmpty()) && !ViewUtils.shouldHideView(view) && !PreferencesFactory.getActiveAppPreferences().hideTicketsInCountdown();
    }

    protected void setupCountdown() {
        // When skipped, mCountdownLayout stays null, and startCountdown retries this on the next
        // start.
        if( !isCurrentTimePreFestival() || !PreferencesFactory.getActiveAppPreferences().shouldShowCountdown() ){
            return;
        }
        mCountdownLayout = getLayoutInflater(getArguments()).inflate(R.layout.count_down_layout, null, false);
        mViewFlipper.addView(mCountdownLayout);
    }

    /**
     * FestCountdown looks up its digit views inside the flipper, so the countdown panel must be
     * added before the timer is built. Without it, ticks do nothing, but finishing still hides the
     * flipper.
     */
    public void startCountdown() {
        if( mCountdownLayout == null ) setupCountdown();

        if( mCountdownTimer == null ) {
            mCountdownTimer = new FestCountdown(getCountdownTime(), mViewFlipper, new FestCountdownCallback() {
                @Override
                public void onCountdownFinish() {
                    onCountdownFinished();
                }
            });
        }

        mCountdownTimer.start();
    }

    public void stopCountdown() {
        if( mCountdownTimer == null ) return;
        mCountdownTimer.cancel();
        mCountdownTimer = null;
    }

    protected boolean isCurrentTimePreFestival() {
        return NowAndNextUtils.isCurrentTimePreFestival();
    }

    /**
     * The target time is in milliseconds and the user time in seconds. For a target of 5,000,000
     * ms and a user time of 4,000 s, the result is 1,000,000 ms, about 16 minutes 40 seconds.
     */
    protected long getCountdownTime() {
        return NowAndNextUtils.getCountdownTime() - (TimeUtils.getCurrentUserTime() * 1000L);
    }

    /**
     * Called by FestCountdown when it finishes, after the flipper has been hidden.
     */
    protected void onCountdownFinished() { }
}
