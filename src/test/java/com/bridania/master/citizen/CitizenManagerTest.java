package com.bridania.master.citizen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.api.client.CitizenApiClient;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.function.BooleanSupplier;

import localserver.CitizenServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CitizenManagerTest {

    @Before
    public void setUp() throws Exception {
        // Singletons of an earlier test hold that test's application.
        ReflectionHelpers.setStaticField(Citizen.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferencesFactory.class, "globalPreferences", null);
        ReflectionHelpers.setStaticField(PreferencesFactory.class, "appPreferences", new SparseArray<>());
        PreferencesFactory.init(RuntimeEnvironment.getApplication());
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private static SharedPreferences citizenPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("citizen_preferences", 0);
    }

    /** Runs the main looper until done holds. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static boolean postedPushToken() {
        return PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen();
    }

    /** Starts Citizen as the splash does: initialize, then log in if needed, until called back. */
    private static void startLikeSplash() throws InterruptedException {
        final boolean[] calledBack = new boolean[2];
        CitizenManager.initialize("4711", "device-1", () -> CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                calledBack[0] = true;
            }

            @Override
            public void onError() {
                calledBack[1] = true;
            }
        }));
        await("Citizen start called back", () -> calledBack[0] || calledBack[1]);
        assertTrue("login failed", calledBack[0]);
    }

    @Test
    public void firstStartCreatesAnonymousUserStoresTokenAndPostsPushToken() throws Exception {
        PreferencesFactory.getGCMPreferences().putGCMRegistrationId("push-1");
        ActivityController<SplashAppActivity> splash = Robolectric.buildActivity(SplashAppActivity.class).setup();
        // the package service's end, as PackageFinishedAction does it, sets the splash's Citizen login going
        PreferencesFactory.getActiveAppPreferences().markFirstRun();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(PackageService.PACKAGE_DOWNLOADING_COMPLETE));
        await("splash called back and moved on", () -> splash.get().isFinishing());

        String token = citizenPreferences().getString("citizen_token", null);
        assertNotNull(token);
        assertEquals(token, CitizenManager.getUserToken());
        assertTrue(CitizenManager.isUserAnonymous());
        assertEquals(PreferencesFactory.getGlobalPreferences().getDeviceId(), CitizenManager.getDeviceId());
        assertTrue(CitizenManager.getExpirationTime() > System.currentTimeMillis() / 1000);

        await("push token posted", CitizenManagerTest::postedPushToken);
        assertEquals("push-1", CitizenServer.pushTokens(CitizenManager.getCitizenUserId()).get("GCM"));
    }

    @Test
    public void requestAnswered403IsRetriedOnceWithRefreshedToken() throws Exception {
        startLikeSplash();
        String stale = CitizenManager.getUserToken();
        // A refresh elsewhere replaces the token on the server, so the stored one now gets 403.
        assertNotEquals(stale, CitizenApiClient.getCitizenApiClientService().refreshToken(stale).blockingGet().getToken());

        CitizenManager.postPushToken("push-2");
        await("push token posted after refresh", CitizenManagerTest::postedPushToken);
        assertNotEquals(stale, CitizenManager.getUserToken());
        assertEquals("push-2", CitizenServer.pushTokens(CitizenManager.getCitizenUserId()).get("GCM"));
    }
}
