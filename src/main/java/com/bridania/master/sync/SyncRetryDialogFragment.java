/*
 * Tells the user that a sync failed and offers to retry or cancel. The message depends on the
 * retry type. newInstance stores the type in the fragment arguments, so it survives recreation,
 * and onCreateDialog reads it back. Pressing "try again" returns the type to the target fragment
 * under ACTION. Cancel only dismisses, with no callback.
 */
package com.bridania.master.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bridania.master.R;

public class SyncRetryDialogFragment extends DialogFragment {

    public static final String TAG = "SyncRetryDialogFragment";

    public static final int REQUEST_CODE = 730;

    public static final String ACTION = "ACTION";
    public static final String RETRY_TYPE = "RETRY_TYPE";

    public static final int AUTHENTICATION_FAILED = 1;
    public static final int GENERAL_FAILED = 2;

    public SyncRetryDialogFragment(){}

    public static SyncRetryDialogFragment newInstance(int retryType) {
        SyncRetryDialogFragment dialogFragment = new SyncRetryDialogFragment();

        Bundle args = new Bundle();
        args.putInt(RETRY_TYPE, retryType);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument defaults to GENERAL_FAILED. Any value other than
        // AUTHENTICATION_FAILED (1) shows the general message, so 2 or 5 both give
        // unsuccessful_sync.
        final int retryType = getArguments().getInt(RETRY_TYPE, GENERAL_FAILED);
        String syncFailedMessage;

        if (retryType == AUTHENTICATION_FAILED)
            syncFailedMessage = getString(R.string.sync_credentials_error);
        else syncFailedMessage = getString(R.string.unsuccessful_sync);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.login_error))
                .setMessage(syncFailedMessage)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra(ACTION, retryType);
                        // REQUEST_CODE (730) goes in the result-code slot, which lets the target
                        // recognise a retry request. A target fragment must have been set.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
                        dismiss();
                    }
                });

        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }
}
