// Stand-in for Google Play services (a host program not available here): this app instance's
// identity. A token is made once per sender and scope and kept in the app's preferences, so it
// stays the same until the app's data is cleared.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return kept("id", UUID.randomUUID().toString().replace("-", "").substring(0, 11));
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return kept("token|" + authorizedEntity + "|" + scope, getId() + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    /** The value kept under the key, or the new one, which is kept from now on. */
    private String kept(String key, String newValue) {
        synchronized (InstanceID.class) {
            String value = preferences.getString(key, null);
            if (value == null) {
                value = newValue;
                preferences.edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
