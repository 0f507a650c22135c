/*
 * Push-tag list adapter for onboarding that shows tag names without their weekend prefix and
 * drives FestToggle rows for the selected state. getView lets PushTagAdapter build each row and
 * then rewrites its title text. The static helpers map a tag name to its weekend prefix or
 * heading, returning null for names that start with neither.
 */
package com.bridania.master.onboarding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.push.PushTagAdapter;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.view.FestToggle;

public class NotificationTagAdapter extends PushTagAdapter {

    public static final String WK1 = "weekend1-";
    public static final String WK2 = "weekend2-";

    public static final String WK1_TITLE = "Weekend One";
    public static final String WK2_TITLE = "Weekend Two";

    public NotificationTagAdapter(PushTagSelectionFragment context, PushTagSelectionFragment.UrbanAirshipTagDataSet dataSet, PushTagSelectionFragment.OnTagItemClick tapAction) {
        super(context, dataSet, tapAction);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View base = super.getView(position, convertView, parent);

        final TextView countTV = (TextView) base.findViewById(R.id.push_tag_title_text);

        String text = getItem(position).getDisplayName();
        String prefix = this.getPrefix(text);
        // String.replace removes every occurrence of the prefix, not only the leading one. For
        // example, "weekend1-Main" ends up displayed as "   Main" once the three spaces below are
        // prepended.
        if (prefix != null) {
            text = text.replace(prefix, "");
        }
        text =  "   " + text;
        countTV.setText(text);

        return base;
    }

    public static String getPrefix(String val) {
        if (val.startsWith(WK1)) {
            return WK1;
        } else if (val.startsWith(WK2)) {
            return WK2;
        }

        return null;
    }

    public static String getTitleForPrefix(String val) {
        if (val.startsWith(WK1)) {
            return WK1_TITLE;
        } else if (val.startsWith(WK2)) {
            return WK2_TITLE;
        }

        return null;
    }

    @Override
    public void setButtonBackground(View button, boolean selected) {
        // Any view other than a FestToggle is left unchanged.
        if (button instanceof FestToggle) {
            ((FestToggle) button).setChecked(selected);
        }
    }
}
