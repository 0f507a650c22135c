/*
 * Shows either one FAQ or a category's question list, chosen by the INTENT_SCREEN extra, and swaps
 * in a details view when a question is picked. onCreate reads the ID, title and screen mode, sets
 * the drawer behaviour and builds the matching fragment. It adds that fragment under TAG unless a
 * fragment with that tag survived recreation. As the FaqQuestionsFragment callback, showFaqDetails
 * detaches the current fragment and adds a details fragment on the back stack, so Back returns to
 * the questions.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.crashlytics.android.Crashlytics;

public class FaqDetailsActivity extends BaseActivity implements FaqQuestionsFragment.Callback {

    private static final String TAG = "FaqDetailsActivity";

    /**
     * Extra keys read in onCreate. INTENT_ID holds a FAQ ID for SCREEN_DETAILS and a category ID
     * for SCREEN_QUESTIONS.
     */
    public static final String INTENT_ID = "id";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_SCREEN = "screen";
    public static final int SCREEN_QUESTIONS = 1;
    public static final int SCREEN_DETAILS = 2;

    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load in the extra data
        Bundle extras = getIntent().getExtras();

        // All three extras are read through BundleChecker.getExtraOrThrow, and an INTENT_SCREEN
        // value other than the two constants throws in the switch below.
        long id = BundleChecker.getExtraOrThrow(INTENT_ID, Long.class, extras);
        String title = BundleChecker.getExtraOrThrow(INTENT_TITLE, String.class, extras);
        int screen = BundleChecker.getExtraOrThrow(INTENT_SCREEN, Integer.class, extras);

        Crashlytics.log("FaqId: " + id);

        // Set the default activity title
        setTitle(title);

        switch (screen) {
            case SCREEN_DETAILS:
                // Display FAQ details
                Faq faq = null;

                // The FAQ is loaded before its fragment is built, so a FAQ that cannot be loaded
                // closes the activity instead of showing a details screen.
                try {
                    // Disable a drawer from sliding out for a details-only screen
                    setDrawerAllEnabled(false);

                    faq = (Faq) ModelCore.getCore().requestModel(Model.ModelType.FAQ, id);
                } catch (Exception e) {
                    // The faq could not be loaded
                    finish();
                    return;
                }

                contentFragment = FaqDetailsFragment.newInstance(title, faq.getId());
                break;
            case SCREEN_QUESTIONS:
                // Prevent drawer swipe if the menu style isn't set to slide-in
                if (PreferencesFactory.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
                    setDrawerAllEnabled(false);
                } else {
                    setDrawerAllEnabled(true);
                }

                // Display a list of questions
                contentFragment = FaqQuestionsFragment.newInstance(title, id);
                break;
            default:
                throw new IllegalArgumentException("INTENT_SCREEN must be set to a valid value.");
        }

        // After recreation the fragment manager already holds the fragment tagged TAG. That
        // fragment is reused and the one just built is discarded, so no second copy is added.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG);
        if (restored != null) {
            contentFragment = restored;
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, contentFragment, TAG);
        ft.commit();
    }

    @Override
    public void showFaqDetails(String title, long id) {
        // Load the FAQ by ID.
        Faq faq = null;

        // The FAQ is fetched to confirm it loads; on failure the tap is ignored and the question
        // list stays visible.
        try {
            faq = (Faq) ModelCore.getCore().requestModel(Model.ModelType.FAQ, id);
        } catch (Exception e) {
            // The faq could not be loaded. Do nothing.
            return;
        }

        // Display the fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Detaching rather than removing keeps the questions fragment instance, and addToBackStack
        // lets Back undo the detach and the add together.
        ft.detach(contentFragment);
        ft.add(R.id.content_frame, FaqDetailsFragment.newInstance(title, faq.getId()));
        ft.setBreadCrumbShortTitle(title);
        ft.addToBackStack(null);
        ft.commit();
    }

}
