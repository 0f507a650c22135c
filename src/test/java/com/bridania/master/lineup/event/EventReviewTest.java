package com.bridania.master.lineup.event;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A past event's reviews, written on its reviews screen and read back with their average. */
@RunWith(RobolectricTestRunner.class)
public class EventReviewTest {

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("detail");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void aPostedReviewIsShownInTheEventsReviewsWithTheAverage() throws Exception {
        ArtistDetailActivity detail = openEvent();
        EventReviewActivity reviews = openReviews(detail);

        reviews.findViewById(R.id.event_review_write_review_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReviewDialogFragment dialog = (ReviewDialogFragment) reviews.getSupportFragmentManager().findFragmentByTag("review_dialog");
        View form = dialog.getView();
        form.findViewById(R.id.rate3).performClick();
        ((EditText) form.findViewById(R.id.write_review)).setText("Lovely strings.");
        form.findViewById(R.id.rating_submit).performClick();
        StartedApp.await("review posted", () -> reviews.getString(R.string.toast_200_review).equals(ShadowToast.getTextOfLatestToast()));

        ListView list = openReviews(detail).findViewById(R.id.event_review_list_view);
        StartedApp.await("review listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View review = list.getAdapter().getView(0, null, list);
        assertEquals("Lovely strings.", ((TextView) review.findViewById(R.id.reviewed_text)).getText().toString());

        // the artist screen reads the event's stored count and average once its cached models go,
        // as they do when the next package is loaded
        ModelCore.purgeCache();
        View event = this.<ViewGroup>find(openEvent(), R.id.profile_schedule_container).getChildAt(0);
        assertEquals("1 " + detail.getString(R.string.review_label),
                ((TextView) event.findViewById(R.id.artist_detail_reviews)).getText().toString());
        assertEquals(3.0, ((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, 1003)).getAvgRating(), 0);
    }

    @Test
    public void theReviewFormIsShownAgainWhenItsScreenIsRecreated() throws Exception {
        ActivityController<ArtistDetailActivity> detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createEventIntent(RuntimeEnvironment.getApplication(), 102, 1003)).setup();
        ViewGroup events = detail.get().findViewById(R.id.profile_schedule_container);
        StartedApp.await("event shown", () -> events.getChildCount() > 0);
        events.getChildAt(0).findViewById(R.id.artist_detail_schedule_write_review_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ReviewDialogFragment dialog = (ReviewDialogFragment) detail.get().getSupportFragmentManager().findFragmentByTag("review_dialog");
        assertNotNull(dialog.getView().findViewById(R.id.rating_submit));
    }

    @Test
    public void theReviewsScreenShowsItsEventAgainWhenItIsRecreated() throws Exception {
        EventReviewActivity reviews = openReviews(openEvent());
        ActivityController<EventReviewActivity> recreated = Robolectric.buildActivity(EventReviewActivity.class,
                reviews.getIntent()).setup();

        recreated.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bravo last spring", this.<TextView>find(recreated.get(), R.id.event_review_name).getText().toString());
    }

    private static ArtistDetailActivity openEvent() throws Exception {
        ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createEventIntent(RuntimeEnvironment.getApplication(), 102, 1003)).setup().get();
        ViewGroup events = detail.findViewById(R.id.profile_schedule_container);
        StartedApp.await("event shown", () -> events.getChildCount() > 0);
        return detail;
    }

    private static EventReviewActivity openReviews(ArtistDetailActivity detail) {
        ViewGroup events = detail.findViewById(R.id.profile_schedule_container);
        events.getChildAt(0).findViewById(R.id.artist_detail_schedule_reviews_container).performClick();
        return StartedApp.next(detail);
    }

    private <T extends View> T find(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }
}
