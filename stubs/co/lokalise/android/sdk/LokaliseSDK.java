/*
 * Stand-in for the Lokalise SDK (co.lokalise.android.sdk), a translation service that no package
 * registry serves. A plain stand-in: it keeps the settings, and the app's own strings are used.
 */
package co.lokalise.android.sdk;

import android.content.Context;
import android.util.Log;

public class LokaliseSDK {

    private static String sdkToken;
    private static String projectId;
    private static boolean preRelease;

    public static void init(String token, String project, Context context) {
        sdkToken = token;
        projectId = project;
    }

    public static void setPreRelease(boolean value) {
        preRelease = value;
    }

    /** No translation service is reachable here, so the bundled strings stay in use. */
    public static void updateTranslations() {
        Log.i("LokaliseSDK", "no translation service; project " + projectId + " keeps the bundled strings");
    }
}
