package com.bridania.master;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.citizen.Citizen;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.cache.ModelCacheFactory;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.facebook.AccessTokenManager;
import com.facebook.ProfileManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.FestApiServer;
import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app as a user meets it after the splash has loaded a package. The app's
 * factories and singletons are static and outlive one test's application, so {@link #reset}
 * points them at the current one; {@link #loadPackage} runs PackageService as the splash does
 * against the local Fest API serving a test package folder (src/test/resources/packages/...).
 */
public final class StartedApp {

    public static final int APP_ID = 12;

    /** The manifest's permissions that Android leaves for the user to grant at run time. */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private StartedApp() {
    }

    /**
     * Clears the app's static caches (also the receivers earlier tests' screens left registered and a
     * signed-in Facebook user), serves the default package again, and initialises the caches with this
     * test's application.
     */
    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            AndroidHttpConnections.install();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        for (Class<?> type : new Class<?>[] {DatabaseFactory.class, PreferencesFactory.class, FestApiClient.class,
                ModelCacheFactory.class, Citizen.class, com.bridania.master.proximity.ProximityManager.class}) {
            clearStatics(type);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AccessTokenManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        FestApiServer.setPackageFolder(new File(System.getProperty("fest.packages", "stubs/localserver/fest/packages")));
        ContextHelper.setApplicationContext(app);
        DatabaseFactory.init(app);
        PreferencesFactory.init(app);
        // its URL is made from the preferences when the class loads
        clearStatics(com.bridania.master.photobingo.PhotoBingoClient.class);
        return app;
    }

    /**
     * What Android gives an installed app that Robolectric does not: the manifest's other permissions, granted
     * at install, the device's Android id, and a network that names its type.
     */
    public static void install(Application app) throws PackageManager.NameNotFoundException {
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "MOBILE");
    }

    /** Resets, starts the local servers and loads the package of src/test/resources/packages/{name}. */
    public static Application loadPackage(String name) throws Exception {
        Application app = reset();
        LocalServer.start();
        FestApiServer.setPackageFolder(resource("/packages/" + name));
        runPackageService(app);
        return app;
    }

    /** Starts PackageService for the active app as the splash does and waits for its COMPLETE broadcast. */
    public static void runPackageService(Application app) throws InterruptedException {
        final CountDownLatch complete = new CountDownLatch(1);
        PackageBroadcastManager broadcasts = new PackageBroadcastManager(app, complete::countDown);
        broadcasts.register();
        Intent intent = new Intent(app, PackageService.class).putExtra(PackageService.APP_ID, APP_ID);
        Robolectric.buildService(PackageService.class, intent).create().startCommand(0, 1);
        await("package loaded", () -> complete.getCount() == 0);
        broadcasts.unRegisterReceiver();
    }

    /** Runs the main looper until done holds (at most 20 s). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The activity that from started last, created, started and resumed as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The landing screen, created, started and resumed. */
    public static LandingActivity landing() {
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** The tile labelled label on the screen's content (the landing's tiles). */
    public static View tile(Activity screen, int label) {
        View tile = withText(screen.findViewById(R.id.content_frame), screen.getString(label));
        assertNotNull("no tile " + screen.getString(label), tile);
        return tile;
    }

    /** Taps the tile labelled label, as a user does; the screen it starts. */
    public static <T extends Activity> T tapTile(Activity screen, int label) {
        tile(screen, label).performClick();
        return next(screen);
    }

    /** The view below view that shows text, or the clickable row that holds it (the view a user taps). */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = withText(child, text);
            if (found != null) {
                return child.isClickable() ? child : found;
            }
        }
        return null;
    }

    public static File resource(String path) throws Exception {
        return new File(StartedApp.class.getResource(path).toURI());
    }

    private static void clearStatics(Class<?> type) {
        try {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == SparseArray.class ? new SparseArray<>() : null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
