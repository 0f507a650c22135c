package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.StartedApp;
import com.bridania.master.preferences.PreferencesFactory;

import com.facebook.internal.FacebookInitProvider;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding walks the pages of onboarding_screens.json and lands on the finish screen once. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void walksTheAssetPagesToTheFinishScreenAndIsNotShownAgain() throws Exception {
        Application app = StartedApp.loadPackage("onboard");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(OnboardingActivity.class.getName(),
                SplashAppActivity.getLaunchIntent(app, new Intent()).getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(3, onboarding.getAdapter().getCount());
        int[] buttons = {R.id.location_accept_btn, R.id.onboarding_onsite_notification_disable_btn, R.id.social_disable_btn};
        for (int page = 0; page < buttons.length; page++) {
            assertEquals(page, onboarding.getCurrentPage());
            StartedApp.await("page " + page, () -> onboarding.findViewById(buttons[onboarding.getCurrentPage()]) != null);
            onboarding.findViewById(buttons[page]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        assertTrue(onboarding.isFinishing());
        assertTrue(StartedApp.next(onboarding) instanceof LandingActivity);
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnboardingComplete());
        assertEquals(LandingActivity.class.getName(),
                SplashAppActivity.getLaunchIntent(app, new Intent()).getComponent().getClassName());
    }
}
