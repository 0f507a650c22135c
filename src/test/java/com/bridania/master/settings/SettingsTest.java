package com.bridania.master.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.PushTagSelectionActivity;

import com.facebook.internal.FacebookInitProvider;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings change what their screens show; the developer view lists and filters presence logs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void settingsChangeWhatTheirScreensShow() throws Exception {
        StartedApp.loadPackage("onboard");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // temperature unit: the unit chosen is what the dialog shows the next time
        boolean celsius = PreferencesFactory.getGlobalPreferences().isWeatherCelsius();
        settings.findViewById(R.id.settings_tempature_button).performClick();
        ListView units = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals(celsius ? 1 : 0, units.getCheckedItemPosition());
        shadowOf(units).performItemClick(celsius ? 0 : 1);
        settings.findViewById(R.id.settings_tempature_button).performClick();
        assertEquals(celsius ? 0 : 1, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        assertEquals(!celsius, PreferencesFactory.getGlobalPreferences().isWeatherCelsius());

        // push tags: the button opens the push tag screen
        settings.findViewById(R.id.settings_push_button).performClick();
        assertTrue(StartedApp.next(settings) instanceof PushTagSelectionActivity);
    }

    @Test
    public void surveyAndLiveChatRowsShowOnlyWithTheirUrls() throws Exception {
        StartedApp.loadPackage("onboard");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.survey_area).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_livechat_push).getVisibility());

        PreferencesFactory.getGlobalPreferences().setAppSurveyUrl("https://survey.example/?app=");
        PreferencesFactory.getActiveAppPreferences().setLiveChatUrl("https://services.eventsapi.example/api/livechat/");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.survey_area).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_livechat_push).getVisibility());
    }

    @Test
    public void developerViewListsThePresenceLogsAndFiltersThem() throws Exception {
        StartedApp.loadPackage("onboard");
        record(1, "Gate beacon", RecordedRuleObject.Type.beacon);
        record(2, "Main stage", RecordedRuleObject.Type.geo);
        record(1, "Gate beacon", RecordedRuleObject.Type.beacon);

        DeveloperViewActivity developer = Robolectric.buildActivity(DeveloperViewActivity.class).setup().get();
        developer.findViewById(R.id.presence_details_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        developer.findViewById(R.id.presence_details_beacon_logs_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView logs = developer.findViewById(R.id.logs_recycler_view);
        StartedApp.await("logs listed", () -> logs.getAdapter().getItemCount() == 3);
        assertEquals("3", ((TextView) developer.findViewById(R.id.developer_view_log_count_value_text_view)).getText().toString());

        developer.findViewById(R.id.logs_toolbar_filter_button_container).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment filter = (DialogFragment) developer.getSupportFragmentManager()
                .findFragmentByTag("DeveloperViewLogsFilterDialogFragment");
        filter.getView().findViewById(R.id.rule_name_radio_button).performClick();
        ((EditText) filter.getView().findViewById(R.id.rule_name_edit_text)).setText("Main%");
        filter.getView().findViewById(R.id.filter_logs_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, logs.getAdapter().getItemCount());
    }

    private static void record(long ruleId, String name, RecordedRuleObject.Type type) {
        RecordedRuleObject rule = new RecordedRuleObject();
        rule.setRuleId(ruleId);
        rule.setName(name);
        rule.setType(type);
        rule.setTimestamp(System.currentTimeMillis() / 1000);
        RecordedRuleObjectDao.saveItem(rule);
    }
}
