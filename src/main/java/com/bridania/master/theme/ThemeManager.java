package com.bridania.master.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bridania.master.R;

/**
 * The theme's colours that code applies itself, read from the app's colour resources.
 */
public class ThemeManager {

    private ThemeManager() {
    }

    /** The colour of action bar titles and icons. */
    public static int getActionBarTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.nav_bar_text_color);
    }

    /** The colour of the name of a scheduled item in a list. */
    public static int getScheduledTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.lineup_list_item_scheduled);
    }
}
