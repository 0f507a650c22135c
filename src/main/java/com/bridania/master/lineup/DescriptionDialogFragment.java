package com.bridania.master.lineup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.bridania.master.R;

/**
 * Shows a full description (HTML, links kept) under a title, as "read more" of a shortened bio.
 */
public class DescriptionDialogFragment extends DialogFragment {

    public static final String TAG = "DescriptionDialogFragment";

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";

    public static DescriptionDialogFragment newInstance(String title, String description) {
        DescriptionDialogFragment fragment = new DescriptionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String description = getArguments().getString(ARG_DESCRIPTION);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(description == null ? "" : Html.fromHtml(description))
                .setPositiveButton(R.string.description_dialog_close, null)
                .create();
        dialog.setOnShowListener(d -> {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        return dialog;
    }
}
