/*
 * Hosts the photo bingo screens in one content frame and swaps fragments in answer to their
 * callbacks. It starts on the landing fragment unless the BINGO_01 preference is set, in which
 * case the board is shown directly. Choosing a card type replaces the landing with a board, and
 * dismissing a share or starting a new board returns to the landing.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class PhotoBingoActivity extends BaseActivity implements PhotoBingoFragment.Callback, PhotoBingoLandingFragment.Callback{

    public static final String INTENT_CARD_MODE = "Bingo_Card_Mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.photobingo_title);

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids stacking a second one.
        if (null == savedInstanceState) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            if(!PreferencesFactory.getActivePhotoBingoPreferences().getBingoBoolean("BINGO_01", false))
            {
                trans.add(R.id.content_frame, PhotoBingoLandingFragment.newInstance());
            }
            else
            {
                trans.add(R.id.content_frame, PhotoBingoFragment.newInstance());
            }
            trans.commit();

        }
    }

    @Override
    public void onClickUseOfficial(View v) {
        startPhotoBingo(0);
    }

    @Override
    public void onClickUseGenerated(View v) {
        startPhotoBingo(1);
    }

    /**
     * Mode 0 comes from the official-card button and mode 1 from the generated-card button.
     */
    public void startPhotoBingo(int mode)
    {

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, PhotoBingoFragment.newInstance(mode));
        trans.commit();

    }

    @Override
    public void onDismissShare() {
        restartToLanding();
    }

    @Override
    public void onNewBoard() {
        restartToLanding();
    }

    @Override
    public void onExitBoard() {
        startActivity(LandingActivity.createIntent(this));
    }

    protected void restartToLanding(){

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, PhotoBingoLandingFragment.newInstance());
        trans.commit();

    }

}
