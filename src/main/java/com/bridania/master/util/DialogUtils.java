/*
 * Builds two kinds of dialog: untitled dialogs that show a View built by the caller, using the
 * backgroundless dialog theme, and AlertDialogs with a title, a message and one neutral button.
 * Each View-based helper first dismisses the caller's previous dialog, if there is one, and then
 * creates a new one. createDialog returns the new dialog unshown, while showDialog and
 * showCancelableDialog show it and return nothing.
 */
package com.bridania.master.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.bridania.master.R;

public class DialogUtils {

    /**
     * Create dialog using provided context.
     */
    public static Dialog createDialog(View precreatedView, Dialog oldDialog, Context context) {
        // Dismissing first means that passing the dialog now on screen replaces it; null is
        // allowed.
        DialogUtils.dismissDialog(oldDialog);

        Dialog newDialog = new Dialog(context, R.style.Theme_Dialog_Backgroundless);
        // requestWindowFeature must come before setContentView, or Android throws.
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(precreatedView);
        // Not cancelable: the back key and taps outside leave it open, so only code can dismiss
        // it.
        newDialog.setCancelable(false);

        return newDialog;
    }

    /**
     * Create and show a dialog using provided context.
     */
    public static void showDialog(View precreatedView, Dialog oldDialog, Context context) {
        DialogUtils.dismissDialog(oldDialog);

        Dialog newDialog = new Dialog(context, R.style.Theme_Dialog_Backgroundless);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(precreatedView);
        newDialog.setCancelable(false);
        newDialog.show();
    }

    public static void showCancelableDialog(View precreatedView, Dialog oldDialog, Context context) {
        DialogUtils.dismissDialog(oldDialog);

        Dialog newDialog = new Dialog(context, R.style.Theme_Dialog_Backgroundless);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(precreatedView);
        // Unlike showDialog, the back key and taps outside can close this one.
        newDialog.setCancelable(true);
        newDialog.show();
    }

    public static void dismissDialog(Dialog oldDialog) {
        if (oldDialog != null) {
            oldDialog.dismiss();
        }
    }

    public static void showNeutralButtonDialog(String title, String message, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The label comes from R.string.general_ok, and the listener only dismisses.
        builder.setNeutralButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
          }

        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    public static void showNeutralButtonDialog(String title,
            String message, String buttonText,
            DialogInterface.OnClickListener onClickListener, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The caller's listener is passed through as it is; AlertDialog buttons close the dialog
        // after their click anyway.
        builder.setNeutralButton(buttonText, onClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
