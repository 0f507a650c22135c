package com.bridania.master.filefetcher;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileFetcherTest {

    private static final String REFRESHED = "{\"ViewTitle\":\"Refreshed\"}";

    private Application app;
    private boolean serveRefresh;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalServer.route("assets.festival-cdn.example", "/festapp/12/forms/eng/signup_form.json", exchange -> {
            byte[] body = REFRESHED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(serveRefresh ? 200 : 404, serveRefresh ? body.length : -1);
            if (serveRefresh) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private static AssetFile signupForm() {
        AssetFile file = new AssetFile();
        file.setAppId(12);
        file.setFileName("signup_form.json");
        file.setAssetsFolder("forms");
        file.setS3FolderName("forms");
        file.setLanguageCode("eng");
        return file;
    }

    @Test
    public void theShippedAssetIsReadUntilARefreshBringsANewCopy() {
        AssetFile form = signupForm();

        // The remote folder does not have the file: the copy in the assets is used.
        String shipped = FileFetcher.getJsonFile(app, form);
        assertNotNull(shipped);
        assertTrue(shipped.contains("\"ViewTitle\": \"Sign up\""));

        serveRefresh = true;
        assertTrue(FileFetcher.refreshJsonFile(app, form));
        assertEquals(REFRESHED, FileFetcher.getCachedJsonFile(app, form));

        // A failed refresh keeps the copy fetched before.
        serveRefresh = false;
        assertFalse(FileFetcher.refreshJsonFile(app, form));
        assertEquals(REFRESHED, FileFetcher.getJsonFile(app, form));
    }

    @Test
    public void aRefreshFromAStalledHostGivesUp() throws Exception {
        CountDownLatch stalled = new CountDownLatch(1);
        LocalServer.route("assets.festival-cdn.example", "/festapp/12/forms/eng/stalled.json", exchange -> {
            try {
                stalled.await();
            } catch (InterruptedException ignored) {
                // the test is over
            }
        });
        AssetFile form = signupForm();
        form.setFileName("stalled.json");
        FutureTask<Boolean> refresh = new FutureTask<>(() -> FileFetcher.refreshJsonFile(app, form));
        new Thread(refresh).start();
        try {
            assertFalse(refresh.get(30, TimeUnit.SECONDS));
        } finally {
            stalled.countDown();
        }
    }

    @Test
    public void aFileThatIsNowhereGivesNull() {
        AssetFile missing = signupForm();
        missing.setFileName("no_such_form.json");
        assertNull(FileFetcher.getJsonFileFromAssets(app, missing));
        assertNull(FileFetcher.getCachedJsonFile(app, missing));
    }
}
