/*
 * Asks for a username and password, saves both to the active app preferences, and then notifies
 * the target fragment. The login button stays disabled until both fields contain text. Each
 * field's TextWatcher stores that field's length and calls updateLoginButton. The dialog is shown
 * inside onCreateDialog so its positive button exists and can be fetched and disabled before the
 * watchers are attached.
 */
package com.bridania.master.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class UserPassDialogFragment extends DialogFragment {
    public static final String TAG = "UserPassDialogFragment";

    public static final int REQUEST_CODE = 729;

    /**
     * Both lengths start at 0 and change only through the text watchers. They are the sole input
     * to updateLoginButton.
     */
    private int usernameLength;
    private int passwordLength;

    private Button loginButton;

    public UserPassDialogFragment() {
        //required
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.my_schedule_login, null);

        final EditText userBox = (EditText) mView.findViewById(R.id.username_box);
        final EditText passBox = (EditText) mView.findViewById(R.id.password_box);

        String scheduleLoginTitle = getString(R.string.schedule_login_title, PreferencesFactory.getGlobalPreferences().getFestivalName());
        String positiveAlertButton = getString(R.string.facebook_login_button_dialog);
        String negativeAlertButton = getString(R.string.sync_cancel_button_dialog);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(scheduleLoginTitle)
                .setView(mView)
                .setPositiveButton(positiveAlertButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = userBox.getText().toString();
                        String password = passBox.getText().toString();
                        // Repeats the button rule as a guard. With either field empty, nothing is
                        // saved and the target is not notified.
                        if (username.isEmpty() || password.isEmpty()) return;

                        PreferencesFactory.getActiveAppPreferences().setSyncUsername(username);
                        PreferencesFactory.getActiveAppPreferences().setSyncPassword(password);

                        //Hide keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The window token from the username field is enough to close the keyboard
                        // for the whole dialog.
                        imm.hideSoftInputFromWindow(userBox.getWindowToken(), 0);

                        Intent intent = new Intent();
                        // The intent carries no extras, and REQUEST_CODE (729) goes in the
                        // result-code slot. The receiver reads the credentials from preferences,
                        // which were just written above. A target fragment must be set.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);

                        dismiss();
                    }
                })
                .setNegativeButton(negativeAlertButton, null);

        AlertDialog loginFormAlert = builder.create();
        // The dialog is shown here because getButton returns null until the dialog's views have
        // been built.
        loginFormAlert.show();

        loginButton = loginFormAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts disabled to match the initial lengths of 0 and 0.
        loginButton.setEnabled(false);

        userBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gets the whole field text, so typing "ab" stores 2, and clearing the field
                // stores 0.
                usernameLength = s.length();
                updateLoginButton();
            }
        });

        passBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordLength = s.length();
                updateLoginButton();
            }
        });

        return loginFormAlert;
    }

    /**
     * Enables the button only when both lengths are positive. For example, 3 and 0 leaves it
     * disabled, while 3 and 1 enables it. It dereferences loginButton, so it works only after
     * onCreateDialog has assigned that field.
     */
    public void updateLoginButton() {
        if (usernameLength > 0 && passwordLength > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }
}
