package com.bridania.master.scavenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.photobingo.PhotoBingoClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.TriviaActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import localserver.AssetHostServer;
import localserver.LocalServer;
import localserver.TriviaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo bingo with the asset host's cards (the start's too), played to a bingo, the
 * scavenger hunt's QR scans, and trivia with the trivia service's questions.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("camera");
        AssetHostServer.setFolder(StartedApp.resource("/packages/camera/assets"));
        TriviaServer.setFolder(StartedApp.resource("/packages/camera"));
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void bingoCardShowsTheServersSquaresAndKeepsAPhotographedSquareDone() throws Exception {
        installCameraApp();
        PhotoBingoActivity bingo = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        StartedApp.await("cards fetched", () -> PhotoBingoClient.getOfficialCenterCard() != null);
        bingo.findViewById(R.id.btn_photobingo_prizes).performClick();
        assertEquals("https://localhost/prizes", shadowOf(bingo).getNextStartedActivity().getStringExtra("webview_url"));
        bingo.findViewById(R.id.btn_photobingo_official_rules).performClick();
        assertEquals("https://localhost/rules", shadowOf(bingo).getNextStartedActivity().getStringExtra("webview_url"));
        bingo.findViewById(R.id.btn_photobingo_use_offical_card).performClick();
        StartedApp.await("board drawn", () -> squares(bingo).size() == 9);
        List<String> cards = Arrays.asList("A stage", "A flag", "A tent", "A hat", "A guitar", "A balloon",
                "A food truck", "A crowd", "A sunset");
        assertEquals(cards, texts(squares(bingo)));

        photograph(bingo, 4);
        assertTrue(squares(bingo).get(4).isActivated());

        StartedApp.reset();
        PhotoBingoActivity restarted = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        assertEquals(cards, texts(squares(restarted)));
        assertTrue(squares(restarted).get(4).isActivated());
        assertFalse(squares(restarted).get(3).isActivated());
    }

    @Test
    public void theStartsBingoCardPlaysToABingoOnAFullDiagonalOnly() throws Exception {
        AssetHostServer.setFolder(new File("stubs/localserver/assets"));
        installCameraApp();
        PhotoBingoActivity bingo = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        StartedApp.await("cards fetched", () -> PhotoBingoClient.getOfficialCenterCard() != null);
        bingo.findViewById(R.id.btn_photobingo_use_offical_card).performClick();
        StartedApp.await("board drawn", () -> squares(bingo).size() == 9);
        assertEquals("The Main Stage", texts(squares(bingo)).get(0));

        photograph(bingo, 0);
        photograph(bingo, 4);
        photograph(bingo, 5);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        photograph(bingo, 8);
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(won.isShowing());
        assertEquals(bingo.getString(R.string.photo_bingo_bingo), shadowOf(won).getTitle().toString());

        // the board is finished: closing the dialog goes back to the card choice
        won.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartedApp.await("card choice", () -> bingo.findViewById(R.id.btn_photobingo_use_offical_card) != null);
        assertFalse(PreferencesFactory.getActivePhotoBingoPreferences().getBingoBoolean("BINGO_01", true));
    }

    @Test
    public void rightPoiCodesCountUpToAWinAndAWrongCodeDoesNot() throws Exception {
        ScavengerHuntActivity hunt = Robolectric.buildActivity(ScavengerHuntActivity.class).setup().get();
        ViewFlipper flipper = (ViewFlipper) hunt.findViewById(R.id.poi_explore_view_flipper);
        assertEquals(ScavengerHuntActivity.EXPLORE_START_VIEW, flipper.getDisplayedChild());
        hunt.findViewById(R.id.poi_explore_start).performClick();
        assertEquals(ScavengerHuntActivity.EXPLORE_LIST_VIEW, flipper.getDisplayedChild());
        ListView list = (ListView) hunt.findViewById(R.id.poi_explore_list_view);
        assertEquals(2, pois(list).getCount());
        TextView header = (TextView) hunt.findViewById(R.id.chart_course_header_text);

        scan(hunt, list, 0, "2003");
        assertEquals(ScavengerHuntActivity.EXPLORE_SCAN_SUCCESS, flipper.getDisplayedChild());
        assertEquals("the Ferris Wheel", ((TextView) hunt.findViewById(R.id.scan_success_unlocked_item)).getText().toString());
        assertEquals(hunt.getString(R.string.scavenger_header_in_progress), header.getText().toString());
        hunt.findViewById(R.id.poi_explore_skip_post).performClick();

        scan(hunt, list, 1, "2003");
        assertEquals(ScavengerHuntActivity.EXPLORE_LIST_VIEW, flipper.getDisplayedChild());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(PreferencesFactory.getActivePoiExplorePreferences().getIsPOIVerified(2004));
        assertEquals(hunt.getString(R.string.scavenger_header_in_progress), header.getText().toString());

        scan(hunt, list, 1, "2004");
        assertEquals(hunt.getString(R.string.scavenger_header_finished), header.getText().toString());
        assertTrue(hunt.isExploreComplete());
        hunt.findViewById(R.id.poi_explore_skip_post).performClick();
        ((View) header.getParent()).performClick();
        assertEquals(ScavengerHuntActivity.EXPLORE_ALL_COMPLETE, flipper.getDisplayedChild());
        hunt.findViewById(R.id.poi_explore_redeem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartedApp.await("coupon used", () -> PreferencesFactory.getActivePoiExplorePreferences().getUserHasUsedCoupon());
    }

    @Test
    public void triviaAsksTheServersQuestionsAndCountsTheRightAnswers() throws Exception {
        TriviaActivity trivia = Robolectric.buildActivity(TriviaActivity.class).setup().get();
        final TextView question = (TextView) trivia.findViewById(R.id.trivia_question);
        StartedApp.await("questions loaded", () -> question.getText().length() > 0);
        assertTrue(((TextView) trivia.findViewById(R.id.trivia_intro_title)).getText().toString().contains("Camera Fest"));

        trivia.findViewById(R.id.trivia_play_btn).performClick();
        for (int i = 0; i < 2; i++) {
            // the stage question answered right, the gates question wrong
            String answer = question.getText().toString().startsWith("Which stage") ? "Main" : "At midnight";
            RadioGroup answers = (RadioGroup) trivia.findViewById(R.id.trivia_answer_group);
            for (int a = 0; a < answers.getChildCount(); a++) {
                RadioButton button = (RadioButton) answers.getChildAt(a);
                if (button.getText().toString().equals(answer)) {
                    button.setChecked(true);
                }
            }
            trivia.findViewById(R.id.trivia_submit_btn).performClick();
            Dialog submitted = ShadowDialog.getLatestDialog();
            submitted.findViewById(R.id.trivia_submit_next_btn).performClick();
        }
        assertEquals("1 of 2 correct", ((TextView) trivia.findViewById(R.id.trivia_correct_answers)).getText().toString());

        trivia.findViewById(R.id.trivia_share_btn).performClick();
        Intent share = shadowOf(trivia).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static ListAdapter pois(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps the row's scan button and hands the scanner's result back as the zxing scanner does. */
    private static void scan(ScavengerHuntActivity hunt, ListView list, int row, String code) {
        pois(list).getView(row, null, list).findViewById(R.id.explore_scan_button).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(hunt).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(hunt).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** A camera app on the device, so a square can ask for a photo. */
    private void installCameraApp() {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    /** Taps the square and hands the camera's photo back as a camera app does. */
    private static void photograph(Activity bingo, int square) {
        squares(bingo).get(square).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(bingo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(bingo).receiveResult(capture.intent, Activity.RESULT_OK, photo);
    }

    private static List<View> squares(Activity bingo) {
        List<View> squares = new ArrayList<>();
        ViewGroup board = (ViewGroup) bingo.findViewById(R.id.photo_bingo_board);
        for (int row = 0; board != null && row < board.getChildCount(); row++) {
            ViewGroup rowLayout = (ViewGroup) board.getChildAt(row);
            for (int column = 0; column < rowLayout.getChildCount(); column++) {
                squares.add(rowLayout.getChildAt(column));
            }
        }
        return squares;
    }

    private static List<String> texts(List<View> squares) {
        List<String> texts = new ArrayList<>();
        for (View square : squares) {
            texts.add(((TextView) square.findViewById(R.id.photo_bingo_square_text)).getText().toString());
        }
        return texts;
    }
}
