/*
 * Shows a dialog where the user picks a rating from 1 to 4, enters an optional title and review
 * text, and submits a review for one POI. The selected rating is kept as a string tag on the
 * rating view, and "0" means nothing has been picked yet. On submit, the review is first saved
 * locally through POISaved and then posted as JSON to the server by SubmitReviewTask. That task's
 * flags drive which toast appears, and only a 2xx response dismisses the dialog and calls the
 * optional Callback with the POI id.
 */
package com.bridania.master.retail.poi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReviewPOIDialogFragment extends BaseDialogFragment implements Animation.AnimationListener {

    private static final String TAG = ReviewPOIDialogFragment.class.getSimpleName();

    public static final String EXTRA_POI_ID = "poi_id";

    public static final String EXTRA_PIN_CATEGORY_NAME = "pin_category";

    public static final String EXTRA_POI_NAME = "poi_name";

    private long poiId;

    private String poiName;

    private RatingHolder ratingBox;

    private EditText reviewTitleInput;

    private EditText reviewTextInput;

    private TextView noRatingView;

    private String deviceId;

    private String progressMessage;

    private Callback submitCallback;

    private SubmitReviewTask submitTask;

    /**
     * Uses an empty name and no callback, so the analytics event from onClickSubmit carries an
     * empty label.
     */
    public static ReviewPOIDialogFragment newInstance(long poiId) {
        return newInstance(poiId, "", null);
    }

    public static ReviewPOIDialogFragment newInstance(long poiId, String poiName) {
        return newInstance(poiId, poiName, null);
    }

    /**
     * The id and name go into the arguments bundle, but the callback is kept only in the field, so
     * a fragment that is re-created from its arguments has no callback until setSubmitCallback is
     * called again.
     */
    public static ReviewPOIDialogFragment newInstance(long poiId, String poiName, Callback submitCallback) {
        ReviewPOIDialogFragment fragment = new ReviewPOIDialogFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_POI_ID, poiId);
        args.putString(EXTRA_POI_NAME, poiName);

        fragment.setArguments(args);
        fragment.setSubmitCallback(submitCallback);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog gets its content, which is why the title bar
        // is removed here rather than after the layout is inflated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.review_vendor_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The id is read back as a Long, matching the putLong in newInstance, and the name must be
        // present as well.
        this.poiId = BundleChecker.getExtraOrThrow(EXTRA_POI_ID, Long.class, getArguments());
        this.poiName = BundleChecker.getExtraOrThrow(EXTRA_POI_NAME, String.class, getArguments());

        deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();

        noRatingView = (TextView) view.findViewById(R.id.no_rating);

        reviewTextInput = (EditText) view.findViewById(R.id.write_review);
        reviewTitleInput = (EditText) view.findViewById(R.id.review_title);

        ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);
        // Rating 0 with tag "0" is the "nothing chosen" state, and onClickSubmit refuses to send
        // in that state.
        ratingBox.setRating(0);

        ratingBox.setTag("0");

        // Register the onClick listeners
        registerForClickListener(ratingBox.findViewById(R.id.rate1), ratingBox.findViewById(R.id.rate2), ratingBox.findViewById(R.id.rate3), ratingBox.findViewById(R.id.rate4));
        // These are exactly the ids that onClick handles; the rating view and its tag are set
        // together so the drawn stars and the submitted value stay the same.
        registerForClickListener(R.id.rating_submit, R.id.rating_cancel);
    }

    /**
     * Each rate button sets both the drawn rating and the string tag that onClickSubmit reads, for
     * example rate3 gives setRating(3) and tag "3". Ids not listed here fall through to the base
     * class.
     */
    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.rate1) {
            ratingBox.setRating(1);
            ratingBox.setTag("1");
        } else if (id == R.id.rate2) {
            ratingBox.setRating(2);
            ratingBox.setTag("2");
        } else if (id == R.id.rate3) {
            ratingBox.setRating(3);
            ratingBox.setTag("3");
        } else if (id == R.id.rate4) {
            ratingBox.setRating(4);
            ratingBox.setTag("4");
        } else if (id == R.id.rating_cancel) {
            dismiss();
        } else if (id == R.id.rating_submit) {
            onClickSubmit();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDetach() {
        // Cancelling the running submit keeps onPostExecute from touching a detached fragment
        // through getText() or dismiss(); the upload itself still runs to its end.
        if (submitTask != null) {
            // Passing false does not interrupt the background thread, so an HTTP call already in
            // progress still completes.
            submitTask.cancel(false);
        }

        super.onDetach();
    }

    public void setSubmitCallback(Callback submitCallback) {
        this.submitCallback = submitCallback;
    }

    /**
     * Title and text default to "" when their fields return null. With no rating, the hint view is
     * shown and nothing is stored or sent, yet the analytics event still fires.
     */
    public void onClickSubmit() {
        String rating = ratingBox.getTag().toString();

        Integer mAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        String review = "";
        String title = "";

        new StringBuilder().append("Submitted review with Id: ").append(poiId);

        if (reviewTextInput.getText() != null) {
            review = reviewTextInput.getText().toString();
        }

        if ((reviewTitleInput != null) && (reviewTitleInput.getText() != null)) {
            title = reviewTitleInput.getText().toString();
        }

        // no rating selected: show the no-rating hint instead of submitting
        if ((rating == null) || rating.equals("0")) {
            noRatingView.setVisibility(View.VISIBLE);
        } else {
            // Store it in the model DB
            String[] params = {
                    deviceId, String.valueOf(poiId), rating, review, title, mAppId.toString(), String.valueOf((System.currentTimeMillis() / 1000))
            };
            // The rating and text are stored locally before the upload starts, so they stay saved
            // even if the server later rejects the review or the network is down.
            new POISaved(poiId).setReview(rating, review);
            // The task is kept in a field so onDetach can cancel it.
            submitTask = new SubmitReviewTask();
            Utils.executeSafely(submitTask, params);
        }

        // The label joins rating and text, so a rating of 3 with text "Nice" gives "3 stars -
        // Nice". With no selection it reads "0 stars - ...".
        try {
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getResources().getString(R.string.analytics_category_poi_reviews), poiName, rating + " stars - " + review);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcome flags are written by sendReview on the background thread and read by onPostExecute
     * on the UI thread. At most one of clientError, succeeded and serverError is ever set.
     */
    private final class SubmitReviewTask extends AsyncTask {
        ProgressDialog progressDialog;
        boolean succeeded = false;
        boolean clientError = false;
        boolean serverError = false;
        /**
         * Remains false when there is no network, and onPostExecute checks this flag before any
         * other.
         */
        boolean networkAvailable = false;
        /**
         * Stays 0 if the request fails before a response arrives.
         */
        int statusCode = 0;

        protected final Object doInBackground(Object... params) {
            // The cast works only if the array given to execute is a String[], as onClickSubmit
            // builds it.
            return sendReview((String[]) params);
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog it creates is the one
         * onPostExecute dismisses.
         */
        protected final void onPreExecute() {
            // Get review strings from the stringlist
            progressMessage = getString(R.string.progress_submitting);

            // Create the proper progress dialog.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        }

        /**
         * Without network it returns straight away with every flag false. Otherwise the seven
         * entries are read by position in the order onClickSubmit wrote them: device id, POI id,
         * rating, text, title, app id and time in seconds.
         */
        private Void sendReview(String... reviewParams) {
            if (Utils.hasNetwork(getContext())) {
                networkAvailable = true;
                // Contact the server and post the review to the proper URI.
                DefaultHttpClient httpclient = new DefaultHttpClient();
                try {
                    String url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/MapPin.svc/reviews/add";
                    HttpPost httpPost = new HttpPost(url);
                    JSONObject json = new JSONObject();
                    json.put("Udid", reviewParams[0]);
                    json.put("MapPinId", reviewParams[1]);
                    json.put("Rating", reviewParams[2]);
                    json.put("ReviewText", reviewParams[3]);
                    json.put("ReviewTitle", reviewParams[4]);
                    json.put("AppId", reviewParams[5]);
                    json.put("CreatedOn", reviewParams[6]);

                    String jsonString = json.toString();

                    StringEntity se = new StringEntity(jsonString);
                    httpPost.setEntity(se);

                    // The JSON body is sent with a text/plain content type.
                    httpPost.addHeader("Content-Type", "text/plain");

                    HttpResponse response = httpclient.execute(httpPost);
                    statusCode = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    // The response body is never read, and consuming it lets the client release
                    // the connection.
                    entity.consumeContent();
                    // a 2xx status means the review was accepted
                    if ((statusCode >= 200) && (statusCode <= 299)) {
                        succeeded = true;
                    } else if ((statusCode >= 400) && (statusCode <= 499)) {
                        clientError = true;
                        // The flag is set before the throw, so the catch below leaves it in place
                        // and onPostExecute still sees it.
                        throw new Exception();
                    } else if ((statusCode >= 500) && (statusCode <= 599)) {
                        serverError = true;
                        throw new Exception();
                    }
                } catch (Exception e) {
                    new StringBuilder("An error occured when adding a review.  Status code ").append(statusCode);
                }
            }
            return null;
        }

        /**
         * The checks run in a fixed order: network, client error, success, server error, and then
         * the unknown-error fallback.
         */
        protected final void onPostExecute(Object result) {
            progressDialog.dismiss();
            if (!networkAvailable) {
                // If the network isn't available, show "No Connection" message.
                Toast.makeText(getActivity(), getText(R.string.toast_nointernet), Toast.LENGTH_LONG).show();
            } else if (clientError) {
                // if client side error, show 400 error
                Toast.makeText(getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
            } else if (succeeded) {
                // If things work out, show success message, close and notify the callback
                Toast.makeText(getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();

                Intent activityIntent = new Intent();
                activityIntent.putExtra("menuItemId", poiId);

                // dismissAllowingStateLoss is used because the response can arrive after the host
                // has saved its state. The callback runs after the dismiss.
                dismissAllowingStateLoss();
                if (submitCallback != null) {
                    submitCallback.onSubmitPOIReview(poiId);
                }
            } else if (serverError) {
                // If things don't work out, but NOT because of client-side
                // errors (400),
                // show them that there was a server error (500)
                Toast.makeText(getActivity(), getText(R.string.toast_500), Toast.LENGTH_LONG).show();
            } else {
                // Any other outcome is an unknown error
                Toast.makeText(getActivity(), getText(R.string.toast_unknownerror), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * These listener methods are empty, so any animation this fragment listens to has no effect on
     * the dialog.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
    }

    /**
     * Called only after a 2xx response, with the id of the reviewed POI.
     */
    public interface Callback {
        public void onSubmitPOIReview(long poiId);
    }
}
