/*
 * A dialog lets the user pick a rating of one to four and write a review for either a map pin item
 * or an event, then posts it to the server in a background task. The model comes from a factory
 * method through setModel, or after recreation is reloaded in onCreate from the type and id
 * written in onSaveInstanceState; onCreateView then checks its class and sets modelKind. The
 * chosen rating is kept both on the RatingHolder and as a string tag on it, and onClickSubmit
 * reads only the tag. onClickSubmit packs the values into a positional string array whose order
 * differs per model type and must match the index reads in SubmitReviewTask.doInBackground, whose
 * flags onPostExecute turns into a toast, the optional Callback and closing the dialog.
 */
package com.bridania.master.retail;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The AnimationListener methods below have empty bodies, so animation events have no effect here.
 */
public class ReviewDialogFragment extends BaseDialogFragment implements Animation.AnimationListener {
    private static final String LOG_TAG = ReviewDialogFragment.class.getSimpleName();

    private EditText reviewInput;
    private RatingHolder ratingBox;
    private TextView noRatingView;
    private Model model;
    // 11 for a menu item, 22 for an event
    private int modelKind;

    private String deviceId;

    private String progressMessage;
    private SubmitReviewTask submitTask;

    /**
     * The review is tracked explicitly in onClickSubmit, and this returns false to the base
     * class's automatic tracking.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * Receives the id of the reviewed model, only after the server answered with a 2xx status.
     */
    public interface Callback {
        void onSubmitReview(long modelId);
    }

    private Callback submitCallback;

    /**
     * Create a new instance for a menu item.
     *
     * @param item
     *            Item to review.
     */
    public static ReviewDialogFragment newMenuItemInstance(MapPinItems item) {
        // Delegates with a null callback, so nothing is notified after a successful post.
        return newMenuItemInstance(item, null);
    }

    public static ReviewDialogFragment newMenuItemInstance(MapPinItems item, Callback callback) {
        ReviewDialogFragment f = new ReviewDialogFragment();
        f.setSubmitCallback(callback);

        f.setModel(item);

        return f;
    }

    /**
     * No callback is set here, so submitCallback stays null unless setSubmitCallback is called
     * afterwards.
     */
    public static ReviewDialogFragment newEventInstance(Event event) {
        ReviewDialogFragment f = new ReviewDialogFragment();

        f.setModel(event);

        return f;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system loads its model again from the type and id it saved.
        if (savedInstanceState != null && model == null) {
            try {
                // If this throws, model stays null and onCreateView then throws
                // IllegalArgumentException.
                model = ModelCore.getCore().requestModel((Model.ModelType) savedInstanceState.getParcelable("model_type"), savedInstanceState.getLong("model_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs a non-null model; the type and id stored here are exactly the keys onCreate reads
        // back.
        outState.putParcelable("model_type", model.getModelType());
        outState.putLong("model_id", model.getId());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; Android requires requestFeature before the window's content is
        // set.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // Both model types use the same layout; only the value of modelKind differs between the
        // branches.
        if (model != null && model instanceof MapPinItems) {
            view = inflater.inflate(R.layout.review_vendor_activity, container, false);
            modelKind = 11;
        }

        if (model != null && model instanceof Event) {
            view = inflater.inflate(R.layout.review_vendor_activity, container, false);
            modelKind = 22;
        }

        // Reached with a null view when model is null or is neither a MapPinItems nor an Event.
        if (view == null) {
            throw new IllegalArgumentException("Event or MapPinItems model mussed be passed as arguments");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        model.toString();

        // Sent to the server as the Udid field of the review.
        deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();

        noRatingView = (TextView) view.findViewById(R.id.no_rating);
        reviewInput = (EditText) view.findViewById(R.id.write_review);
        ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);
        // The tag "0" marks that no star has been chosen yet; onClickSubmit refuses to send while
        // it is "0".
        ratingBox.setRating(0);
        ratingBox.setTag("0");

        // Only four star views are wired, so a submitted rating is always between "1" and "4".
        View[] ratings = new View[] { ratingBox.findViewById(R.id.rate1), ratingBox.findViewById(R.id.rate2), ratingBox.findViewById(R.id.rate3), ratingBox.findViewById(R.id.rate4) };

        registerForClickListener(ratings);

        int[] controls = new int[] { R.id.rating_submit, R.id.rating_cancel };

        registerForClickListener(controls);
    }

    @Override
    public void onDetach() {
        if (submitTask != null) {
            // cancel(true) means onPostExecute will not run for this task, so no toast, callback
            // or dismiss happens once the fragment is detached.
            submitTask.cancel(true);
        }

        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each star sets both the visible rating and the tag string; the tag is the value that is
        // sent and tracked.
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
            // Any other view id is left to the base class.
            super.onClick(v);
        }
    }

    public void setSubmitCallback(Callback callback) {
        submitCallback = callback;
    }

    // Sends the selected rating and review text in the background and tracks
    // the review in analytics. Without a rating only a hint is shown.
    public void onClickSubmit() {
        String rate = ratingBox.getTag().toString();

        Integer appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

        // With no star chosen, only the hint view becomes visible and nothing is sent.
        if (rate == null || rate.equals("0")) {
            noRatingView.setVisibility(View.VISIBLE);
        } else {
            String[] reviews;

            if (model instanceof Event) {
                // Event order is id, app id, rating, title, text, device id, seconds; the time is
                // in whole seconds, so 12345678 ms becomes "12345".
                reviews = new String[] { String.valueOf(model.getId()), appId.toString(), rate, ((Event) model).getTitle(), reviewInput.getText().toString(), deviceId, String.valueOf((System.currentTimeMillis() / 1000)) };
            } else {
                // Item order is id, device id, map pin id, rating, text, title, app id, seconds,
                // matching indices 0 to 7 read for a MapPinItems in doInBackground.
                reviews = new String[] { String.valueOf(model.getId()), deviceId, String.valueOf(((MapPinItems) model).getMapPinId()), rate, reviewInput.getText().toString(), ((MapPinItems) model).getTitle(), appId.toString(), String.valueOf((System.currentTimeMillis() / 1000)) };

                // The rating and text are also handed to a MapPinItemSaved keyed by the item's id.
                MapPinItemSaved saved = new MapPinItemSaved(model.getId());

                saved.setReview(rate, reviewInput.getText().toString());
            }

            // Held in a field so that onDetach can cancel it.
            submitTask = new SubmitReviewTask();

            Utils.executeSafely(submitTask, reviews);

            try {
                // Uses the modelKind chosen in onCreateView; any other value tracks nothing.
                switch (modelKind) {
                case 11: // menu item
                    MapPinItems mapPinItem = (MapPinItems) model;
                    AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_product_reviews), mapPinItem.getTitle(), rate + " stars - " + reviewInput.getText().toString());

                    break;
                case 22: // event
                    Event event = (Event) model;
                    AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_event_reviews), event.getTitle(), rate + " stars - " + reviewInput.getText().toString());
                    break;
                default:
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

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
     * A non-static inner task, so it reads the fragment's model and callback and needs the
     * fragment's activity in its UI-thread steps.
     */
    private final class SubmitReviewTask extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;

        /**
         * statusCode is set only when the request completes; the flags below start false, and the
         * request sets at most one of succeeded, clientError and serverError.
         */
        int statusCode;
        boolean succeeded;
        boolean clientError;
        boolean serverError;
        boolean networkAvailable;

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog shows while the
            // request is in flight.
            progressMessage = getString(R.string.progress_submitting);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        }

        @Override
        protected final Void doInBackground(String... params) {
            // Without a network every flag stays false and onPostExecute shows the no-internet
            // toast.
            if (Utils.hasNetwork(getContext())) {
                networkAvailable = true;
                try {
                    DefaultHttpClient client = new DefaultHttpClient();

                    HttpPost post = null;
                    JSONObject reviewStr = new JSONObject();

                    if (model instanceof MapPinItems) {
                        post = new HttpPost(PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/MapPin.svc/reviews/add");

                        // The id must fit in an int; a NumberFormatException here ends in the
                        // catch with all result flags false, giving the unknown-error toast.
                        reviewStr.put("MenuItemID", Integer.parseInt(params[0]));
                        reviewStr.put("Udid", params[1]);
                        reviewStr.put("MapPinId", params[2]);
                        reviewStr.put("Rating", params[3]);
                        reviewStr.put("ReviewText", params[4]);
                        reviewStr.put("ReviewTitle", params[5]);
                        reviewStr.put("AppId", params[6]);
                        reviewStr.put("CreatedOn", params[7]);

                    } else if (model instanceof Event) {
                        post = new HttpPost(PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Event.svc/reviews/add");

                        reviewStr.put("EventId", Integer.parseInt(params[0]));
                        reviewStr.put("AppId", params[1]);
                        reviewStr.put("Rating", params[2]);
                        reviewStr.put("ReviewTitle", params[3]);
                        reviewStr.put("ReviewText", params[4]);
                        reviewStr.put("Udid", params[5]);
                        reviewStr.put("CreatedOn", params[6]);
                    }

                    // The JSON object's text is the request body, sent with a text/plain content
                    // type.
                    StringEntity postEntity = new StringEntity(reviewStr.toString());
                    post.setEntity(postEntity);
                    post.addHeader("Content-Type", "text/plain");

                    HttpResponse resp = client.execute(post);
                    statusCode = resp.getStatusLine().getStatusCode();
                    // Consuming the entity releases the connection even though the body is not
                    // read.
                    resp.getEntity().consumeContent();

                    // For example 204 sets succeeded, 404 sets clientError, 503 sets serverError;
                    // a 3xx leaves all three false, which shows the unknown-error toast.
                    if (statusCode >= 200 && statusCode <= 299) {
                        succeeded = true;
                    } else if (statusCode >= 400 && statusCode <= 499) {
                        clientError = true;
                        throw new Exception();
                    } else if (statusCode >= 500 && statusCode <= 599) {
                        serverError = true;
                        throw new Exception();
                    }
                } catch (Exception e) {
                    // The flags set above decide the message shown in onPostExecute
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            progressDialog.dismiss();

            // Checked in this order: no network, client error, success, server error, then
            // anything else, such as a 3xx status or an exception.
            if (!networkAvailable) {
                Toast.makeText(getActivity(), getText(R.string.toast_nointernet), Toast.LENGTH_LONG).show();
            } else if (clientError) {
                Toast.makeText(getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
            } else if (succeeded) {
                Toast.makeText(getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();

                if (submitCallback != null) {
                    submitCallback.onSubmitReview(model.getId());
                }

                // Allows state loss because the task may finish after the fragment's state has
                // already been saved.
                dismissAllowingStateLoss();
            } else if (serverError) {
                Toast.makeText(getActivity(), getText(R.string.toast_500), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getText(R.string.toast_unknownerror), Toast.LENGTH_LONG).show();
            }
        }
    }
}
