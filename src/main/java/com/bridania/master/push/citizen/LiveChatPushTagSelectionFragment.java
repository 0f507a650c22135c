/*
 * Loads the user's live chat push settings into a toggle list and saves the enabled ones back to
 * the server. On view creation it logs the citizen in if needed and then fetches the settings;
 * LoadResultConsumer builds the adapter, and the load error paths show a dialog that closes the
 * screen. The save button, and the retry button of the save error dialog, post the ids of enabled
 * items. A successful save closes the screen, and a failed one brings up the retry dialog.
 * showLoading and hideLoading bracket every request, and all subscriptions live in one
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.bridania.master.push.citizen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.view.FestButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment shows a list of push tags for user to select/deselect
 */
public class LiveChatPushTagSelectionFragment extends BaseFragment {

    public static final String TAG = "LiveChatPushTagSelectionFragment";

    private ProgressBar progressBar;
    /**
     * Package-private so LoadResultConsumer can attach the adapter to it.
     */
    RecyclerView recyclerView;
    private FestButton saveButton;
    /**
     * Every request is added here, so it is cut off when the fragment is destroyed.
     */
    CompositeDisposable disposables;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Must exist before onViewCreated runs, since that method starts the first request and
        // adds it here.
        disposables = new CompositeDisposable();
        return inflater.inflate(R.layout.livechat_push_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.push_settings_recycler_view);
        saveButton = view.findViewById(R.id.push_tag_save_btn);

        // Button must be disabled until initial settings are read so user cannot save changes
        saveButton.setEnabled(false);
        // Reads the list straight from the adapter, so the request reflects every toggle tap made
        // so far; this relies on LoadResultConsumer having already set the adapter.
        saveButton.setOnClickListener((View currentView) -> {

            // Disable save button while saving and show progress bar
            // this is to prevent user from performing multiple consecutive saves
            showLoading();

            // Get settings values
            ArrayList<CitizenPushNotification> items =
                    ((CitizenPushSettingAdapter) recyclerView.getAdapter()).getItems();

            // Prepare JSON request object
            JSONObject requestObj = new JSONObject();
            // The body takes the form {"notifications":[...]} and holds only enabled ids. With
            // three items where only the first and third are enabled, the array holds those two
            // ids; with none enabled, it is an empty array.
            JSONArray notificationsArr = new JSONArray();
            for (CitizenPushNotification notification : items) {

                // Only enabled items need to be included in requestObj
                if (notification.isEnabled()) {
                    notificationsArr.put(notification.getId());
                }
            }

            // put declares the checked JSONException, so it has to be caught; on failure the stack
            // trace is printed and the request goes out without the key.
            try {
                requestObj.put("notifications", notificationsArr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Build request URL
            String url = PreferencesFactory.getActiveAppPreferences()
                    .getLiveChatPushBaseUrl() + "setPushSettings?app_id=" +
                    PreferencesFactory.getGlobalPreferences().getActiveAppId() +
                    "&lang=" +
                    LanguageUtils.getBestMatchServerLanguage();

            // The URL is the active app's live chat push base URL plus setPushSettings, the active
            // app id and the best-matching server language. The call runs on a new thread, and its
            // result is delivered on the main thread so the consumers can touch views. doFinally
            // hides the progress bar and re-enables the button once the request succeeds, fails or
            // is disposed.
            Disposable disposable = FestApiClient.getInstance()
                    .getService()
                    .updateLiveChatPushSettings(url, CitizenManager.getUserToken(),
                            requestObj.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(this::hideLoading)
                    .subscribe(new SaveResultConsumer(this), new SaveErrorConsumer(this));
            disposables.add(disposable);
        });

        // Login first if needed
        showLoading();
        // The showLoading call just above covers the login step: the button is already disabled,
        // and the progress bar becomes visible.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Once logged in, get push settings via API call
                showLoading();

                // Build request URL
                String url = PreferencesFactory.getActiveAppPreferences()
                        .getLiveChatPushBaseUrl() + "getPushSettings?app_id=" +
                        PreferencesFactory.getGlobalPreferences().getActiveAppId() +
                        "&lang=" +
                        LanguageUtils.getBestMatchServerLanguage();

                // Runs only after login completes and uses the same base URL, app id and language
                // as the save path but the getPushSettings endpoint. Data goes to
                // LoadResultConsumer and errors to LoadErrorConsumer, while doFinally clears the
                // loading state either way.
                Disposable disposable = FestApiClient.getInstance()
                        .getService()
                        .getLiveChatPushSettings(url, CitizenManager.getUserToken())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(LiveChatPushTagSelectionFragment.this::hideLoading)
                        .subscribe(new LoadResultConsumer(LiveChatPushTagSelectionFragment.this),
                                new LoadErrorConsumer(LiveChatPushTagSelectionFragment.this));
                disposables.add(disposable);
            }

            @Override
            public void onError() {
                // A login failure never starts a request, so hideLoading is called directly,
                // before the dialog that closes the screen.
                hideLoading();
                showLoadErrorDialog();
            }
        });
    }

    /**
     * A non-cancelable dialog whose only button closes the screen through finishScreen, so a
     * failed load never leaves the user on an empty list.
     */
    final void showLoadErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message))
                .setPositiveButton(getString(R.string.livechat_okay),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finishScreen();
                            }
                        });

        // Create and show the dialog
        builder.create().show();
    }

    /**
     * A non-cancelable dialog offering either a retry of the save or a cancel that keeps the
     * screen open with the toggles as they are. Both save consumers show it, including after
     * retries, so each failed attempt brings it back.
     */
    final void showSaveErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message));

        // Retry
        builder.setPositiveButton(getString(R.string.timeline_retry),
                new DialogInterface.OnClickListener() {
                    // Repeats the save button's steps: it rebuilds the body from the adapter's
                    // current list, posts it, and routes the outcome through the same consumers.
                    public void onClick(DialogInterface dialog, int which) {

                        // Disable save button while saving and show progress bar
                        // this is to prevent user from performing multiple consecutive saves
                        showLoading();

                        // Get settings values
                        ArrayList<CitizenPushNotification> items =
                                ((CitizenPushSettingAdapter) recyclerView.getAdapter()).getItems();

                        // Prepare JSON request object
                        JSONObject requestObj = new JSONObject();
                        JSONArray notificationsArr = new JSONArray();
                        for (CitizenPushNotification notification : items) {

                            // Only enabled items need to be included in requestObj
                            if (notification.isEnabled()) {
                                notificationsArr.put(notification.getId());
                            }
                        }

                        try {
                            requestObj.put("notifications", notificationsArr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Build request URL
                        String url = PreferencesFactory.getActiveAppPreferences()
                                .getLiveChatPushBaseUrl() + "setPushSettings?app_id=" +
                                PreferencesFactory.getGlobalPreferences().getActiveAppId() +
                                "&lang=" +
                                LanguageUtils.getBestMatchServerLanguage();

                        Disposable disposable = FestApiClient.getInstance()
                                .getService()
                                .updateLiveChatPushSettings(url, CitizenManager.getUserToken(),
                                        requestObj.toString())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(LiveChatPushTagSelectionFragment.this::hideLoading)
                                .subscribe(new SaveResultConsumer(LiveChatPushTagSelectionFragment.this),
                                        new SaveErrorConsumer(LiveChatPushTagSelectionFragment.this));
                        disposables.add(disposable);
                     }
         });

        // Cancel - user doesn't want to retry
        builder.setNegativeButton(getString(R.string.camera_cancel),
                new DialogInterface.OnClickListener() {
                    // Only dismisses the dialog; the failed request's doFinally has already
                    // re-enabled the save button, so the user can save again later.
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

        // Create and show the dialog
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Disposing cancels any request still in flight, so its consumers never run against a
        // destroyed fragment.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * getActivity returns null once the fragment is detached, so the check keeps a late callback
     * from throwing.
     */
    final void finishScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Called from each request's doFinally and on login failure, so the save button becomes usable
     * again whenever a request ends.
     */
    final void hideLoading() {
        saveButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Also called before login and before the settings fetch, which keeps the button off until the
     * first request ends.
     */
    final void showLoading() {
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }
}
