package com.bridania.master;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job: the splash downloads the active app's package from the local server, then leads
 * to onboarding until it is done, and to landing after.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAppActivityTest {

    @Before
    public void setUp() throws Exception {
        StartedApp.reset();
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void splashLeadsToOnboardingUntilItIsDone() throws Exception {
        assertEquals(OnboardingActivity.class.getName(), runSplash());
    }

    @Test
    public void splashLeadsToLandingOnceOnboardingIsDone() throws Exception {
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        assertEquals(LandingActivity.class.getName(), runSplash());

        // The landing screen's countdown counts to the served package's Countdown (stubs/localserver/fest).
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        long days = (1814529600L - TimeUtils.getCurrentUserTime()) / 86400;
        TextView daysView = landing.findViewById(R.id.countdown_days_text_view);
        assertEquals(days, Long.parseLong(daysView.getText().toString()));
    }

    /** Starts the splash, runs the PackageService it starts, and returns the next screen's class. */
    private static String runSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashAppActivity.class).setup();
        Intent packageIntent = null;
        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() != null
                        && PackageService.class.getName().equals(service.getComponent().getClassName())) {
                    packageIntent = service;
                    Robolectric.buildService(PackageService.class, service).create().startCommand(0, 1);
                }
            }
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("PackageService started", packageIntent);
        assertEquals(PreferencesFactory.getGlobalPreferences().getActiveAppId(), packageIntent.getIntExtra(PackageService.APP_ID, -1));
        assertNotNull("next screen", next);
        return next.getComponent().getClassName();
    }
}
