/*
 * Stand-in for the Lokalise SDK (co.lokalise.android.sdk), a translation service that no package
 * registry serves. A plain stand-in: the wrapped context serves the app's own strings.
 */
package co.lokalise.android.sdk.core;

import android.content.Context;
import android.content.ContextWrapper;

public class LokaliseContextWrapper {

    public static Context wrap(Context base) {
        return new ContextWrapper(base);
    }
}
