/*
 * Shows an EventReviewFragment for one event and handles its write-review callback. onCreate
 * requires an event id extra, loads the event through ModelCore, and closes the screen if loading
 * throws. When the user asks to write a review, an event that has not started yet only gets an
 * alert; a started event opens a ReviewDialogFragment.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;

public class EventReviewActivity extends BaseActivity implements EventReviewFragment.Callback {

    public static final String EXTRA_EVENT_ID = "event_id";
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        Bundle extras = getIntent().getExtras();
        long eventId = BundleChecker.getExtraOrThrow(EXTRA_EVENT_ID, Long.class, extras);

        try {
            this.event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (Exception exception) {
            exception.printStackTrace();
            // After finish() the method returns at once, so no fragment is added.
            finish();
            return;
        }

        // Added only on the first create; a recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, EventReviewFragment.newInstance(event));
            transaction.commit();
        }
    }

    // EventReviewFragment Callback
    @Override
    public void onClickWriteReview(Event event, long appId) {
        long currentTime = TimeUtils.getCurrentUserTime();

        // The time check uses the event passed in by the fragment, while the dialog below is built
        // from the event this activity loaded.
        if (currentTime < event.getUTCStart()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.artist_detail_come_back_review);
            // A null listener lets the OK button simply dismiss the alert.
            builder.setPositiveButton(getString(R.string.camera_ok), null);
            builder.show();
            return;
        }

        if(this.event != null) {
            ReviewDialogFragment dialog = ReviewDialogFragment.newEventInstance(this.event);
            // The dialog is attached to the support fragment manager under the tag review_dialog.
            dialog.show(getSupportFragmentManager(), "review_dialog");
        }
    }
}
