/*
 * An indeterminate progress dialog that the user cannot cancel, showing the pull-to-refresh
 * "refreshing" label that is read once when it is constructed.
 */
package com.bridania.master.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.bridania.master.R;

public class LoadingDialog extends ProgressDialog {

	private String refreshLabel;

	public LoadingDialog(Context context) {
		super(context);
		refreshLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		setMessage(refreshLabel);
		setIndeterminate(true);
		setCancelable(false);
	}
}
