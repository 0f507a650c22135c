package com.bridania.master.util;

import android.content.Context;

import com.bridania.master.radio.RadioActivity;

/**
 * Starts screens that more than one place opens.
 */
public class ActivityLaunchHelper {

    private ActivityLaunchHelper() {
    }

    /** Opens the radio; nothing reads the intent's StartRadio extra, so it does not start playing. */
    public static void launchRadio(Context context) {
        context.startActivity(RadioActivity.createRadioIntent(context));
    }
}
