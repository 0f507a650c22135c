package com.bridania.master.securepreferences;

import android.content.Context;

/**
 * SharedPreferences whose keys and values are stored AES encrypted, in the app's default
 * preferences file, with a key derived for this device. PreferencesManager uses one when
 * R.bool.GP_ENCRYPTED_SHARED_PREF is set.
 */
public class SecurePreferences extends com.securepreferences.SecurePreferences {

    public SecurePreferences(Context context) {
        super(context);
    }
}
