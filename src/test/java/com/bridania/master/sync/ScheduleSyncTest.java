package com.bridania.master.sync;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.userdb.ScheduledEvent;
import com.facebook.internal.FacebookInitProvider;

import localserver.LocalServer;
import localserver.ScheduleSyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Schedule sync from Settings with a user name and password. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSyncTest {

    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("schedule");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        new ScheduledEvent(1001).toggleScheduledEvent();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** The account of stubs/localserver/schedule-sync-accounts.json holds event 1002. */
    @Test
    public void syncSendsTheScheduleAndAddsTheUsersEventsFromTheServer() throws Exception {
        login("fan", "secret");
        StartedApp.await("synced", () -> PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());

        assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), ScheduleSyncServer.schedule("fan"));
        assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)),
                new HashSet<>(ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase())));
        assertTrue(ScheduledEvent.getDirtyEvents(DatabaseFactory.getUserDatabase()).isEmpty());
    }

    @Test
    public void anUnknownUserIsRefusedAndOfferedTheLoginAgain() throws Exception {
        login("fan", "wrong");
        StartedApp.await("refused", () -> dialog(settings, SyncRetryDialogFragment.TAG) != null);

        assertFalse(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());
        assertEquals(Arrays.asList(1001L), ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase()));
        assertEquals(settings.getString(R.string.sync_credentials_error), message(SyncRetryDialogFragment.TAG));
    }

    /** Settings' log-in button, the account chooser's own-account button, then the user name and password. */
    private void login(String username, String password) throws InterruptedException {
        settings.findViewById(R.id.settings_schedule_syncing_button).performClick();
        button(DoStuffLoginDialogFragment.TAG).performClick();
        StartedApp.await("user/password asked", () -> dialog(settings, UserPassDialogFragment.TAG) != null);
        AlertDialog userPass = (AlertDialog) dialog(settings, UserPassDialogFragment.TAG).getDialog();
        ((EditText) userPass.findViewById(R.id.username_box)).setText(username);
        ((EditText) userPass.findViewById(R.id.password_box)).setText(password);
        userPass.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private android.widget.Button button(String tag) throws InterruptedException {
        StartedApp.await(tag + " shown", () -> dialog(settings, tag) != null);
        return ((AlertDialog) dialog(settings, tag).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private String message(String tag) {
        AlertDialog alert = (AlertDialog) dialog(settings, tag).getDialog();
        return ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
