/*
 * Shows a dialog titled with the festival name and lets the user pick which account to sync the
 * schedule with. The choice goes back to the target fragment through onActivityResult, with an
 * ACCOUNT_TYPE extra. The positive button sends DOSTUFF_ACCOUNT and the negative button sends
 * FACEBOOK_ACCOUNT. A target fragment must be set before the dialog is shown, since both buttons
 * call getTargetFragment() with no null check.
 */
package com.bridania.master.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class DoStuffLoginDialogFragment extends DialogFragment {

    public static final String TAG = "DoStuffLoginDialogFragment";

    public static final int REQUEST_CODE = 728;

    public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";

    /**
     * These values travel in the ACCOUNT_TYPE extra, so the receiving fragment must compare
     * against these same numbers.
     */
    public static final int DOSTUFF_ACCOUNT = 3;
    public static final int FACEBOOK_ACCOUNT = 2;

    public DoStuffLoginDialogFragment() {
        //required
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String activeFestival = getString(R.string.schedule_sync_message, PreferencesFactory.getGlobalPreferences().getFestivalName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(PreferencesFactory.getGlobalPreferences().getFestivalName())
                .setMessage(activeFestival)
                .setPositiveButton(PreferencesFactory.getGlobalPreferences().getPostiveAlertButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra(ACCOUNT_TYPE, DOSTUFF_ACCOUNT);
                        // The request code is whatever the caller set with the target.
                        // REQUEST_CODE (728) goes in the result-code argument, so the receiver can
                        // tell this dialog's reply from the other sync dialogs' replies (729,
                        // 730).
                        getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
                        dismiss();
                    }
                });

        builder.setNegativeButton(R.string.facebook, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra(ACCOUNT_TYPE, FACEBOOK_ACCOUNT);
                getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
                dismiss();
            }
        });

        return builder.create();
    }
}
