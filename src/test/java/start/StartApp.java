package start;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AndroidHttpConnections;
import com.bridania.master.StartedApp;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric as a user meets it. Does the device's part
 * once (install-time permissions, Android id, Android's HTTP connections, binding to the app's own
 * services), starts the local stand-in servers, launches the launcher activity with the real manifest and
 * Application, lets the main looper run, runs the services the app starts, follows each activity it
 * starts, and prints the title and visible texts of the screen it lands on. -Dscreen=<activity class>
 * with -Dextras=key=value,... opens that screen from there the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final long SETTLE_MS = Long.getLong("settle", 15000);

    @Test
    public void start() throws Exception {
        StartedApp.install(RuntimeEnvironment.getApplication());
        AndroidHttpConnections.install();
        // binding to one of the app's services creates it and gives its binder, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        LocalServer.start();
        createProviders();
        try {
            Activity screen = follow(Robolectric.buildActivity(launcher(), launchIntent()).setup());
            String named = System.getProperty("screen", "");
            if (!named.isEmpty()) {
                Intent intent = new Intent(screen, Class.forName(named));
                for (String pair : System.getProperty("extras", "").split(",")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        if (kv[1].matches("-?\\d+")) {
                            intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                        } else {
                            intent.putExtra(kv[0], kv[1]);
                        }
                    }
                }
                screen.startActivity(intent);
                screen = follow(null);
            }
            print(screen);
        } finally {
            LocalServer.stop();
        }
    }

    /** Creates the manifest's content providers, as Android does when the app starts. */
    private static void createProviders() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Runs the app until it is quiet, following started activities; returns the front screen. */
    private static Activity follow(ActivityController<? extends Activity> first) throws Exception {
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        if (first != null) {
            stack.add(first);
        }
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < SETTLE_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean busy = runStartedServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity front = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
                if (front != null && !front.isFinishing()) {
                    stack.get(stack.size() - 1).pause().stop();
                } else if (front != null) {
                    stack.get(stack.size() - 1).pause().stop().destroy();
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("-> " + cls.getName());
                stack.add(Robolectric.buildActivity(cls, next).setup());
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the services the app started: IntentServices on this thread, others created and started (one that the
     * app has bound is running already).
     */
    private static boolean runStartedServices() throws Exception {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            System.out.println("service " + cls.getName());
            try {
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                } else {
                    Service running = boundService(intent.getComponent());
                    if (running == null) {
                        Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
                    } else {
                        running.onStartCommand(intent, 0, 1);
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("service " + cls.getName() + " failed: " + e);
            }
            ran = true;
        }
        return ran;
    }

    /** The instance that binding created of the service (Robolectric keeps it), or null while it is not bound. */
    private static Service boundService(ComponentName component) {
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Object record = ((Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(component);
        return record == null ? null : ReflectionHelpers.getField(record, "service");
    }

    private static void print(Activity screen) {
        CharSequence title = screen.getTitle();
        if (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                && ((AppCompatActivity) screen).getSupportActionBar().getTitle() != null) {
            title = ((AppCompatActivity) screen).getSupportActionBar().getTitle();
        }
        System.out.println("=== " + screen.getClass().getName());
        System.out.println("title: " + title);
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
