package com.bridania.master.developer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialog that narrows the presence log list shown by DeveloperViewLogsFragment by rule id, name,
 * type or time range.
 */
public class DeveloperViewLogsFilterDialogFragment extends BaseDialogFragment {

    private RadioButton ruleIdRadio;
    private RadioButton ruleTypeRadio;
    private RadioButton beaconTypeRadio;
    private RadioButton geofenceTypeRadio;
    private RadioButton ruleNameRadio;
    private RadioButton ruleTimeRadio;
    private EditText ruleIdEdit;
    private EditText ruleNameEdit;
    private EditText ruleStartHourEdit;
    private EditText ruleStartMinuteEdit;
    private EditText ruleStartDateEdit;
    private EditText ruleEndHourEdit;
    private EditText ruleEndMinuteEdit;
    private EditText ruleEndDateEdit;
    private PresenceLogsRecyclerViewAdapter presenceLogsAdapter;
    public String TAG = DeveloperViewLogsFilterDialogFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must be a DeveloperViewLogsFragment set before showing, or the cast
        // fails. If the adapter is null, the filter button does nothing.
        presenceLogsAdapter = ((DeveloperViewLogsFragment) getTargetFragment()).getPresenceLogsRecyclerViewAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.developer_view_logs_filter_dialog_fragment, container, false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which is why it is done here,
        // before the dialog is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ruleIdRadio = (RadioButton) view.findViewById(R.id.rule_id_radio_button);
        ruleNameRadio = (RadioButton) view.findViewById(R.id.rule_name_radio_button);
        ruleTimeRadio = (RadioButton) view.findViewById(R.id.rule_time_radio_button);
        ruleTypeRadio = (RadioButton) view.findViewById(R.id.rule_type_radio_button);
        beaconTypeRadio = (RadioButton) view.findViewById(R.id.beacon_type_radio_button);
        geofenceTypeRadio = (RadioButton) view.findViewById(R.id.geofence_type_radio_button);
        ruleIdEdit = (EditText) view.findViewById(R.id.rule_id_edit_text);
        ruleNameEdit = (EditText) view.findViewById(R.id.rule_name_edit_text);
        ruleStartHourEdit = (EditText) view.findViewById(R.id.rule_start_hour_edit_text);
        ruleStartMinuteEdit = (EditText) view.findViewById(R.id.rule_start_minute_edit_text);
        ruleStartDateEdit = (EditText) view.findViewById(R.id.rule_start_date_edit_text);
        ruleEndHourEdit = (EditText) view.findViewById(R.id.rule_end_hour_edit_text);
        ruleEndMinuteEdit = (EditText) view.findViewById(R.id.rule_end_minute_edit_text);
        ruleEndDateEdit = (EditText) view.findViewById(R.id.rule_end_date_edit_text);

        registerForClickListener(new int[]{R.id.filter_logs_btn});
        // The four filter radios are made mutually exclusive by hand in onClick. Beacon and
        // geofence are not registered because they only sub-select the type filter.
        registerForClickListener(new int[]{R.id.rule_id_radio_button});
        registerForClickListener(new int[]{R.id.rule_name_radio_button});
        registerForClickListener(new int[]{R.id.rule_time_radio_button});
        registerForClickListener(new int[]{R.id.rule_type_radio_button});
        // Tapping the dialog background hides the soft keyboard.
        registerForClickListener(new int[]{R.id.logs_filter_dialog_fragment_container});
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.filter_logs_btn) {
            onClickFilterLogs();
        } else if (id == R.id.rule_id_radio_button) {
            ruleNameRadio.setChecked(false);
            ruleTimeRadio.setChecked(false);
            ruleTypeRadio.setChecked(false);
        } else if (id == R.id.rule_name_radio_button) {
            ruleIdRadio.setChecked(false);
            ruleTimeRadio.setChecked(false);
            ruleTypeRadio.setChecked(false);
        } else if (id == R.id.rule_time_radio_button) {
            ruleNameRadio.setChecked(false);
            ruleIdRadio.setChecked(false);
            ruleTypeRadio.setChecked(false);
        } else if (id == R.id.rule_type_radio_button) {
            ruleNameRadio.setChecked(false);
            ruleIdRadio.setChecked(false);
            ruleTimeRadio.setChecked(false);
        } else if (id == R.id.logs_filter_dialog_fragment_container) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            super.onClick(v);
        }
    }

    // This filters the logs according to the user inputted parameters. If none are entered via the
    // UI, a message displays telling the user to choose at least one.
    public void onClickFilterLogs() {

        List<RecordedRuleObject> filteredRulesList = new ArrayList<>();

        if (presenceLogsAdapter != null) {

            if (ruleIdRadio.isChecked()){
                // An EditText normally returns non-null text, so an empty field reaches isInteger
                // and gets the use-integers toast.
                if (ruleIdEdit.getText() != null){
                    // isInteger accepts a single int only, so just one id reaches
                    // convertStringToLongArray. Ids beyond int range are rejected even though ids
                    // are longs.
                    if (isInteger(ruleIdEdit.getText().toString())) {
                        filteredRulesList = RecordedRuleObjectDao.getRulesForRuleIds(Utils.convertStringToLongArray(ruleIdEdit.getText().toString()));
                        if (filteredRulesList.size() > 0) {
                            presenceLogsAdapter.updateData(filteredRulesList);
                            dismiss();
                        } else {
                            // An empty result still replaces the adapter data, so the list shows
                            // nothing rather than the previous results.
                            presenceLogsAdapter.updateData(filteredRulesList);
                            Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.use_integers_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (ruleNameRadio.isChecked()){
                if (ruleNameEdit.getText() != null){
                    // An empty name is passed to the query as is.
                    filteredRulesList = RecordedRuleObjectDao.getRulesForName(ruleNameEdit.getText().toString());
                    if (filteredRulesList.size() > 0) {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        dismiss();
                    } else {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            } else if (ruleTypeRadio.isChecked()){
                if (beaconTypeRadio.isChecked()) {
                    filteredRulesList = RecordedRuleObjectDao.getRulesForType(RecordedRuleObject.Type.beacon);
                    if (filteredRulesList.size() > 0) {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        dismiss();
                    } else {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                } else if (geofenceTypeRadio.isChecked()){
                    filteredRulesList = RecordedRuleObjectDao.getRulesForType(RecordedRuleObject.Type.geo);
                    if (filteredRulesList.size() > 0) {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        dismiss();
                    } else {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_filter_item_checked, Toast.LENGTH_SHORT).show();
                }
            } else if (ruleTimeRadio.isChecked()){
                // formatter (HH-mm-MM/dd/yyyy)
                long startDate = getEnteredStartDate();
                long endDate = getEnteredEndDate();
                // Error codes are tested from -1 to -7 in order. If start and end fail with
                // different codes, the message for the lower-numbered code is shown.
                if ((startDate == -1) || (endDate == -1)) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_integers_toast, Toast.LENGTH_SHORT).show();
                }
                else if ((startDate == -2) || (endDate == -2)) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_24_hour_toast, Toast.LENGTH_SHORT).show();
                }
                else if ((startDate == -3) || (endDate == -3)) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_60_minutes_toast, Toast.LENGTH_SHORT).show();
                }
                else if ((startDate == -4) || (endDate == -4)){
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_date_format_toast, Toast.LENGTH_SHORT).show();
                }
                else if ((startDate == -5) || (endDate == -5)){
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_12_months_toast, Toast.LENGTH_SHORT).show();
                }
                else if ((startDate == -6) || (endDate == -6)){
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_31_days_toast, Toast.LENGTH_SHORT).show();
                }
                else if ((startDate == -7) || (endDate == -7)){
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_relevant_year_toast, Toast.LENGTH_SHORT).show();
                }
                else {
                    // getTime gives milliseconds, but the query takes seconds. For example,
                    // 1,500,000,000,123 ms becomes 1,500,000,000 s, and the remainder is
                    // truncated. A start later than the end is passed through unchanged.
                    filteredRulesList = RecordedRuleObjectDao.getRulesBetweenTimestamps(startDate / 1000, endDate / 1000);
                    if (filteredRulesList.size() > 0) {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        dismiss();
                    } else {
                        presenceLogsAdapter.updateData(filteredRulesList);
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.no_filter_item_checked, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // This method gets the start date, hour, and minute that the user inputs as a filter, converts
    // it into a long variable, and then returns it to be used in onClickFilterLogs.
    public long getEnteredStartDate(){
        // The pattern must match the string built below, for example hour 9, minute 5, date
        // 03/14/2017 gives "09-05-03/14/2017".
        SimpleDateFormat formatter = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());
        // Returns -1 for a non-integer, -2 for an hour outside 0..23, -3 for a minute outside
        // 0..59, -4 for a bad date length or parse, -5 for a month outside 1..12, -6 for a day
        // outside 1..31, and -7 for a year outside 2016..2099. Otherwise it returns epoch
        // milliseconds, which are positive for those years and so never collide with a code.
        String localStartHour = ruleStartHourEdit.getText().toString();
        String localStartMinute = ruleStartMinuteEdit.getText().toString();
        String localStartDate = ruleStartDateEdit.getText().toString();
        String startHour;
        String startMinute;
        String startDate;

        // Checks if user entered a start hour. If not, the earliest time of the day is automatically
        // used. Otherwise, the number entered is run through several checks to make sure it is in a
        // correct format that can be run through the filter processes.
        if (localStartHour.matches("")) {
            startHour = "00";
        } else if (!isInteger(localStartHour)) {
            return -1;
        } else if (localStartHour.length() == 1){
            // A single digit is padded to two, for example "7" becomes "07". Only entries of two
            // or more characters reach the range check.
            startHour = "0" + localStartHour;
        } else if ((Integer.valueOf(localStartHour) < 0) || (Integer.valueOf(localStartHour) > 23)){
            return -2;
        } else {
            startHour = localStartHour;
        }

        // Checks if user entered a start minute. If not, the earliest time of the day is
        // automatically used. Otherwise, the number entered is run through several checks to make
        // sure it is in a correct format that can be run through the filter processes.
        if (localStartMinute.matches("")) {
            startMinute = "00";
        } else if (!isInteger(localStartMinute)) {
            return -1;
        } else if (localStartMinute.length() == 1){
            startMinute = "0" + localStartMinute;
        } else if ((Integer.valueOf(localStartMinute) < 0) || (Integer.valueOf(localStartMinute) > 59)) {
            return -3;
        } else {
            startMinute = localStartMinute;
        }

        // Checks if user entered a start date. If not, the current date is used by the filter. If
        // one is entered, checks are performed to make sure it is in the correct format to allow for
        // proper filter processing.
        if (localStartDate.matches("")) {
            SimpleDateFormat smallSDF = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            // With no date entered, today's date is formatted the same way as typed input.
            startDate = smallSDF.format(TimeUtils.getCurrentDate());
        }
        else if (localStartDate.length() != 10) {
            return -4;
        } else if (!isInteger(localStartDate.substring(0,2)) || !isInteger(localStartDate.substring(3,5)) || !isInteger(localStartDate.substring(6,10))) {
            return -1;
        }
        else {
            String enteredStartMonth = localStartDate.substring(0, 2);
            String enteredStartDay = localStartDate.substring(3, 5);
            String enteredStartYear = localStartDate.substring(6, 10);

            if ((Integer.valueOf(enteredStartMonth) <= 0) || (Integer.valueOf(enteredStartMonth) > 12)){
                return -5;
            } else if ((Integer.valueOf(enteredStartDay) <= 0) || (Integer.valueOf(enteredStartDay) > 31)){
                return -6;
            } else if ((Integer.valueOf(enteredStartYear) < 2016) || (Integer.valueOf(enteredStartYear) > 2099)){
                return -7;
            }
            startDate = localStartDate;
        }

        String enteredStartDateFormatted = startHour + "-" + startMinute + "-" + startDate;
        Date startDateParsed;

        try {
            // Any parse failure is reported as a date format error.
            startDateParsed = formatter.parse(enteredStartDateFormatted);
        } catch (Exception e) {
            return -4;
        }

        return startDateParsed.getTime();
    }

    // This method gets the end date, hour, and minute that the user inputs as a filter, converts
    // it into a long variable, and then returns it to be used in onClickFilterLogs.
    public long getEnteredEndDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());
        String localEndHour = ruleEndHourEdit.getText().toString();
        String localEndMinute = ruleEndMinuteEdit.getText().toString();
        String localEndDate = ruleEndDateEdit.getText().toString();
        String endHour;
        String endMinute;
        String endDate;

        // Checks if user entered an end hour. If not, hour 23 of the end date is chosen by
        // default. If one is entered, performs some checks to determine if it can be used by the
        // filter processes.
        if (localEndHour.matches("")) {
            endHour = "23";
        } else if (!isInteger(localEndHour)) {
                // Same codes as getEnteredStartDate. The defaults differ: an empty end hour gives
                // 23, and an entered hour with no minute gives the start of that hour, for example
                // "18" means 18:00.
                return -1;
        } else if (localEndHour.length() == 1){
            endHour = "0" + localEndHour;
        } else if ((Integer.valueOf(localEndHour) < 0) || (Integer.valueOf(localEndHour) > 23)){
            return -2;
        } else {
            endHour = localEndHour;
        }

        // If the user has not entered in an end hour or end minute, then the chosen default is "59"
        // since the default hour is 23. However, if the user has entered in an end hour but not an
        // end minute, then the chosen default is "00", and performs the same checks as before to
        // see if a user-defined end minute can be used by the filter.
        if (localEndMinute.matches("")) {
            if (localEndHour.matches("")) {
                endMinute = "59";
            } else {
                endMinute = "00";
            }
        } else if (!isInteger(localEndMinute)) {
            return -1;
        } else if (localEndMinute.length() == 1){
            endMinute = "0" + localEndMinute;
        } else if ((Integer.valueOf(localEndMinute) < 0) || (Integer.valueOf(localEndMinute) > 59)){
            return -3;
        } else{
            endMinute = localEndMinute;
        }

        // Checks if user entered an end date. If not, the current date is used by the filter. If
        // one is entered, checks are performed to make sure it is in the correct format to allow for
        // proper filter processing.
        if (localEndDate.matches("")) {
            SimpleDateFormat smallSDF = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            // With no date entered, today is used, so an empty end date with default hour and
            // minute ends the range at 23:59 today.
            endDate = smallSDF.format(TimeUtils.getCurrentDate());
        }
        else if (localEndDate.length() != 10) {
            return -4;
        } else if (!isInteger(localEndDate.substring(0,2)) || !isInteger(localEndDate.substring(3,5)) || !isInteger(localEndDate.substring(6,10))) {
            return -1;
        }
        else {
            String enteredEndMonth = localEndDate.substring(0, 2);
            String enteredEndDay = localEndDate.substring(3, 5);
            String enteredEndYear = localEndDate.substring(6, 10);

            if ((Integer.valueOf(enteredEndMonth) <= 0) || (Integer.valueOf(enteredEndMonth) > 12)){
                return -5;
            } else if ((Integer.valueOf(enteredEndDay) <= 0) || (Integer.valueOf(enteredEndDay) > 31)){
                return -6;
            } else if ((Integer.valueOf(enteredEndYear) < 2016) || (Integer.valueOf(enteredEndYear) > 2099)){
                return -7;
            }
            endDate = localEndDate;
        }

        String endDateFormatted = endHour + "-" + endMinute + "-" + endDate;
        Date endDateParsed;

        try {
            endDateParsed = formatter.parse(endDateFormatted);
        } catch (Exception e) {
            return -4;
        }

        return endDateParsed.getTime();
    }

    // This method checks to see if the entered integers are actually integers, and if not, it
    // returns false.
    public boolean isInteger(String input){

        // Null input is caught as NullPointerException and returns false. parseInt accepts a
        // leading sign such as "-5" or "+5", but rejects spaces and values beyond int range.
        try{
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e){
            return false;
        } catch (NullPointerException e){
            return false;
        }
    }
}
