/*
 * Hosts the trivia screen. onCreate sets the title and turns the drawer on only in slide-in menu
 * mode. It then builds a quit-confirmation dialog and places the fragment class from LaunchManager
 * into content_frame. The back button and the home button both go through handleExit, which asks
 * for confirmation only while a question is on screen.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.DialogUtils;

public class TriviaActivity extends BaseActivity {

    Dialog quitDialog;
    private LinearLayout quitDialogView;
    private Button quitNoButton;
    private Button quitYesButton;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TriviaActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.quiz_title);
        if (PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawerAllEnabled(true);
        } else {
            setDrawerAllEnabled(false);
        }
        quitDialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.trivia_quit_dialog, null);
        quitNoButton = (Button) quitDialogView.findViewById(R.id.trivia_quit_no_btn);
        quitNoButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                quitDialog.dismiss();
            }
        });

        quitYesButton = (Button) quitDialogView.findViewById(R.id.trivia_quit_yes_btn);
        quitYesButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // quitDialog is still null when it is passed in here; the returned dialog is what the No
        // button later dismisses.
        quitDialog = DialogUtils.createDialog(quitDialogView, quitDialog, this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Class<?> cls = LaunchManager.getTriviaFragmentClass();
        // Fragment.instantiate builds the fragment by reflection from its class name, so that
        // class needs a public no-argument constructor.
        Fragment f = Fragment.instantiate(this, cls.getName());
        transaction.replace(R.id.content_frame, f);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.handleExit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.handleExit();
    }

    private void handleExit(){
        // The flipper belongs to the fragment's layout, so it is found only once that view is
        // attached; until then it is null, and back or home does nothing.
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.trivia_view_flip);
        if(flipper != null) {
            // Only the question page asks for confirmation, so a game in progress is not lost by
            // accident; the other pages close the activity at once.
            if(flipper.getCurrentView().getId() == R.id.trivia_question_id) {
                quitDialog.show();
            } else {
                finish();
            }
        }
    }
}
