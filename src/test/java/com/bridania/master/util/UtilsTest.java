package com.bridania.master.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final String BODY = "{\"Reviews\":[{\"Rating\":5}]}";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reviews", exchange -> {
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/gzipped", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(BODY.getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Utils.hasNetwork(app));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Utils.hasNetwork(app));
        assertFalse(Utils.isNetworkAvailable(app));
    }

    @Test
    public void downloadGivesTheBodyOrNullWhenTheServerRefuses() {
        InputStream stream = Utils.download(base + "/reviews?vid=7&count=999");
        assertNotNull(stream);
        assertEquals(BODY, Utils.streamToString(stream));

        assertNull(Utils.download(base + "/missing"));
    }

    @Test
    public void gzippedServerResponsesAreUnpacked() throws Exception {
        DefaultHttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
        assertEquals(BODY, Utils.interpretServerResponse(client.execute(new HttpGet(base + "/gzipped"))));
        assertEquals(BODY, Utils.interpretServerResponse(client.execute(new HttpGet(base + "/reviews"))));
    }
}
