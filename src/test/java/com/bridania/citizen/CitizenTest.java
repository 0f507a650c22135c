package com.bridania.citizen;

import android.content.SharedPreferences;

import com.bridania.citizen.api.client.CitizenApiClient;

import localserver.CitizenServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CitizenTest {

    /** Records the outcome of one Citizen call. */
    static final class Outcome implements Citizen.OnCompleteListener {
        volatile Boolean ok;
        volatile String error;

        @Override
        public void onComplete() {
            ok = true;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
            ok = false;
        }

        /** Runs the main looper until the call has answered. */
        Outcome await() throws InterruptedException {
            for (int i = 0; i < 1000 && ok == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertNotNull("no answer", ok);
            assertTrue(error, ok);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Citizen.class, "instance", null);
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("citizen_preferences", 0);
    }

    private static Outcome run(java.util.function.Consumer<Outcome> call) throws InterruptedException {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        return outcome.await();
    }

    @Test
    public void firstStartCreatesAnonymousUserAndPostsPushToken() throws Exception {
        Citizen citizen = Citizen.getInstance();
        run(o -> citizen.initialize("4711", "device-1", o));
        run(citizen::createAnonymousUser);

        String token = prefs().getString("citizen_token", null);
        assertNotNull(token);
        assertTrue(prefs().getBoolean("citizen_is_anonymous", false));
        assertEquals("device-1", citizen.getDeviceId());
        assertTrue(citizen.getExpiration() > System.currentTimeMillis() / 1000);

        run(o -> citizen.postPushToken("push-1", PushTokenType.GCM, o));
        assertEquals("push-1", CitizenServer.pushTokens(citizen.getCitizenUserId()).get("GCM"));
    }

    @Test
    public void requestAnswered403IsRetriedWithRefreshedToken() throws Exception {
        Citizen citizen = Citizen.getInstance();
        run(o -> citizen.initialize("4711", "device-1", o));
        run(citizen::createAnonymousUser);
        String stale = citizen.getUserToken();
        // Another refresh replaces the stored token on the server, so the stored one now gets 403.
        assertNotEquals(stale, CitizenApiClient.getCitizenApiClientService().refreshToken(stale).blockingGet().getToken());

        run(o -> citizen.postPushToken("push-2", PushTokenType.GCM, o));
        assertNotEquals(stale, citizen.getUserToken());
        assertEquals("push-2", CitizenServer.pushTokens(citizen.getCitizenUserId()).get("GCM"));
    }
}
