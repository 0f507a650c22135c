package com.bridania.master.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;

/**
 * Helpers shared across the app: network state and downloads, stream and bitmap handling, time
 * formatting in the server time zone, the presence settings, and small launch helpers.
 *
 * Times passed to the formatters are Unix times in seconds.
 */
public class Utils {

    static final int TIMEOUT_MILLIS = 15000;

    /** Extras read from a launch intent by handleNotification and handleSpecialLaunch. */
    public static final String EXTRA_NOTIFICATION_MSG = "NOTIFICATION_MSG";
    public static final String EXTRA_WEBVIEW_URL = "webview_url";

    private Utils() {
    }

    // ---- Network

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return hasNetwork(context);
    }

    /**
     * True when a network is up and the app's server answers; runs a request, so call it off the
     * main thread.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        if (!hasNetwork(context)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(PreferencesFactory.getGlobalPreferences().getServerHost()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            return connection.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static HttpParams getHttpConnectionParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        return params;
    }

    /**
     * The body of a GET of the URL, or null when the request fails or the server does not answer
     * 200 (see Downloader.download). The caller closes the stream.
     */
    public static InputStream download(String url) {
        return Downloader.download(url);
    }

    /** As download; HttpURLConnection handles https as well. */
    public static InputStream downloadHttps(String url) {
        return Downloader.download(url);
    }

    /**
     * The body of a response as text, gunzipped when the server says it is gzip-encoded.
     */
    public static String interpretServerResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        Header encoding = response.getFirstHeader("Content-Encoding");
        if (encoding != null && encoding.getValue().toLowerCase(Locale.US).contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        return streamToString(in);
    }

    public static boolean hasBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean locationServicesEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void showNoNetworkDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(R.string.general_ok, null)
                .show();
    }

    // ---- Presence (proximity) settings, written by DispatchSettings

    public static String getPresenceUrl() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceUrl();
    }

    public static String getPresenceToken() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceToken();
    }

    public static long getPresenceExpoId() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceExpositionId();
    }

    // ---- Tasks, streams and files

    /** Runs the task on the thread pool; a task the pool or its state refuses is dropped. */
    @SafeVarargs
    public static <P> void executeSafely(AsyncTask<P, ?, ?> task, P... params) {
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static String streamToString(InputStream in) {
        byte[] bytes = streamToArray(in);
        return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
    }

    public static byte[] streamToArray(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeStream(Closeable closeable) {
        close(closeable);
    }

    public static Bitmap decodeStream(InputStream in) {
        return in == null ? null : BitmapFactory.decodeStream(in, null, bitmapOptions());
    }

    public static Bitmap decodeArray(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions());
    }

    private static BitmapFactory.Options bitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = getBitmapConfigBasedOnResourceStarvedMode();
        return options;
    }

    /** RGB_565 on a low-memory device, ARGB_8888 elsewhere. */
    public static Bitmap.Config getBitmapConfigBasedOnResourceStarvedMode() {
        ActivityManager am = (ActivityManager) ContextHelper.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }

    /** The smallest power of two that is at least n (1 for n below 1). */
    public static int getNextPowerOf2(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    /** Writes the text to a file of that name in the app's files directory. */
    public static void saveToCacheFile(Context context, String fileName, String content) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /** The text of a file saved by saveToCacheFile, or null when it cannot be read. */
    public static String getStringFromCacheFile(Context context, String fileName) {
        try {
            FileInputStream in = context.openFileInput(fileName);
            return streamToString(in);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- Ids and models

    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        return ModelQueries.convertCursorToIds(cursor);
    }

    /** "1,2, 3" gives [1, 2, 3]; empty parts and parts that are not numbers are skipped. */
    public static List<Long> convertStringToLongArrayList(String ids) {
        List<Long> list = new ArrayList<>();
        if (ids == null) {
            return list;
        }
        for (String part : ids.split(",")) {
            try {
                list.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    public static long[] convertStringToLongArray(String ids) {
        List<Long> list = convertStringToLongArrayList(ids);
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * The events with these ids, in the same order. An id with no event on the device is skipped
     * unless returnDeleted is set, and even then no null is added: there is nothing to return.
     */
    public static List<Event> loadEventsFromIds(List<Long> ids, boolean returnDeleted) {
        List<Event> events = new ArrayList<>();
        for (Long id : ids) {
            try {
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
                if (event != null) {
                    events.add(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return events;
    }

    public static List<MapPinItems> loadMapPinItemsFromIds(List<Long> ids) {
        List<MapPinItems> items = new ArrayList<>();
        for (Long id : ids) {
            try {
                MapPinItems item = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, id);
                if (item != null) {
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /** The notification feeds' ids joined with commas, for an SQL IN list. */
    public static String getNotificationFeedIdsString() {
        StringBuilder builder = new StringBuilder();
        for (Long id : ModelQueries.getNotificationFeeds()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /** True when the app id is the master app of a promoter build. */
    public static boolean isAppIdPromoterMaster(int appId) {
        return PreferencesFactory.getGlobalPreferences().isPromoterApp()
                && PreferencesFactory.getGlobalPreferences().getMasterAppId() == appId;
    }

    // ---- Time formatting (seconds, server time zone)

    private static String format(String pattern, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeUtils.SERVER_TIMEZONE);
        return format.format(new Date(seconds * 1000L));
    }

    public static String getHhMm(long seconds) {
        return format("HH:mm", seconds);
    }

    public static String getHhMmXM(long seconds) {
        return format("h:mm a", seconds);
    }

    public static String getHhMmXMNoSpace(long seconds) {
        return format("h:mma", seconds);
    }

    public static String getHhMmXMMMdd(long seconds) {
        return format("h:mm a MMM dd", seconds);
    }

    public static String getHH(long seconds) {
        return format("HH", seconds);
    }

    public static String getHhXM(long seconds) {
        return format("h a", seconds);
    }

    public static String getDayOfWeek(long seconds) {
        return format("EEEE", seconds);
    }

    public static String getAbbrDayOfWeek(long seconds) {
        return format("EEE", seconds);
    }

    public static String getDateFormat(long seconds) {
        return format("MMM d", seconds);
    }

    public static String getDateFormat(long seconds, String pattern) {
        return format(pattern, seconds);
    }

    public static String getNewsDate(long seconds) {
        return format("MMMM d, yyyy", seconds);
    }

    public static String getNewsNotificationDate(long seconds) {
        return format("MMM d, h:mm a", seconds);
    }

    public static String getReviewTime(long seconds) {
        return format("MMM d, yyyy", seconds);
    }

    public static String getDayOfWeekWeather(long seconds, Context context) {
        return format("EEEE", seconds);
    }

    public static String getReviewDateWeather(long seconds, Context context) {
        return format("MMMM d", seconds);
    }

    /**
     * Time from now, in festival time as the now-and-next loaders count it, until the given time as
     * "1h 05m" or "12m", or null when it has passed.
     */
    public static String getPreciseTimeUntil(long seconds) {
        long left = seconds - TimeUtils.getCurrentUserTimeAsFestivalTime();
        if (left < 0) {
            return null;
        }
        long hours = left / 3600;
        long minutes = (left % 3600) / 60;
        return hours > 0 ? String.format(Locale.US, "%dh %02dm", hours, minutes)
                : String.format(Locale.US, "%dm", minutes);
    }

    // ---- Text and views

    /** The title set in the app's title font. */
    public static CharSequence formatTitleText(Context context, CharSequence title) {
        if (title == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new CustomTypefaceSpan(context, CustomTypeface.FEST_FONT_TTF), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * HTML content made safe to hand to a WebView as data: markup stays, while '%' and every
     * character outside ASCII become numeric character references.
     */
    public static String escapeHtmlContent(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(html.length());
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            if (c > 127 || c == '%') {
                out.append("&#").append((int) c).append(';');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static String stripHtml(String html) {
        return html == null ? null : Html.fromHtml(html).toString().trim();
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** A background in color, shown in selected while pressed or selected. */
    public static StateListDrawable getColorDrawableSelector(int selected, int color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selected));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selected));
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }

    public static int getPixelsForDp(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    // ---- Other apps

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the app, or its store page when it is not installed. */
    public static void launchExternalApp(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        startSafely(activity, launch);
    }

    public static void searchAppOnPlay(Activity activity, String name) {
        startSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(name) + "&c=apps")));
    }

    public static void searchOnPlay(Context context, String artist, String song) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(artist + " " + song) + "&c=music"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---- Launch intents

    /**
     * Shows the message that a notification opened the app with (extra NOTIFICATION_MSG) once;
     * the extra is then removed so a later resume does not show it again.
     */
    public static void handleNotification(Intent intent, Activity activity) {
        if (intent == null || !intent.hasExtra(EXTRA_NOTIFICATION_MSG)) {
            return;
        }
        String message = intent.getStringExtra(EXTRA_NOTIFICATION_MSG);
        intent.removeExtra(EXTRA_NOTIFICATION_MSG);
        if (message != null && !message.isEmpty() && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.general_ok, null)
                    .show();
        }
    }

    /**
     * Opens the web address that a launch asked for (extra webview_url) once, with whatever
     * handles it; the extra is then removed.
     */
    public static void handleSpecialLaunch(Intent intent, Activity activity) {
        if (intent == null || !intent.hasExtra(EXTRA_WEBVIEW_URL)) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
        intent.removeExtra(EXTRA_WEBVIEW_URL);
        if (url != null && !url.isEmpty()) {
            startSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
