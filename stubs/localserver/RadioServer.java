// Local stand-in for the festival radio (the package's StreamURL and StreamInfoURL, in tests on
// radio.example): GET /stream sends an endless ICY stream (icy-metaint, silent audio bytes and a
// StreamTitle block), GET /nowplaying.xml the track on air as <nowplaying><song><title>, <artist>,
// <album>, and GET /nowplaying-osl.xml the same as <nowplaying-info-list> properties
// (track_artist_name, cue_title). onAir() changes the track.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class RadioServer {

    private static final int META_INTERVAL = 8192;

    private static volatile String[] onAir = {"Station jingle", "Radio", ""};
    private static final AtomicInteger LISTENERS = new AtomicInteger();

    private RadioServer() {
    }

    public static void register() {
        LISTENERS.set(0);
        LocalServer.route("radio.example", "/", RadioServer::handle);
    }

    /** Puts a track on air: what the now-playing files and the stream's metadata name next. */
    public static void onAir(String title, String artist, String album) {
        onAir = new String[] {title, artist, album};
    }

    /** How many stream connections have been opened since the server started. */
    public static int listeners() {
        return LISTENERS.get();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] track = onAir;
        if ("/nowplaying.xml".equals(path)) {
            LocalServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nowplaying><song>"
                    + "<title>" + xml(track[0]) + "</title><artist>" + xml(track[1]) + "</artist>"
                    + "<album>" + xml(track[2]) + "</album></song></nowplaying>");
        } else if ("/nowplaying-osl.xml".equals(path)) {
            LocalServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nowplaying-info-list>"
                    + "<nowplaying-info type=\"track\"><property name=\"track_artist_name\"><![CDATA[" + track[1]
                    + "]]></property><property name=\"cue_title\"><![CDATA[" + track[0] + "]]></property>"
                    + "</nowplaying-info></nowplaying-info-list>");
        } else if ("/stream".equals(path)) {
            stream(exchange);
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no such radio file " + path);
        }
    }

    /** Streams until the listener hangs up. */
    private static void stream(HttpExchange exchange) throws IOException {
        LISTENERS.incrementAndGet();
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        if (metadata) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] audio = new byte[META_INTERVAL];
        try {
            while (true) {
                out.write(audio);
                if (metadata) {
                    byte[] text = ("StreamTitle='" + onAir[1] + " - " + onAir[0] + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = (text.length + 15) / 16;
                    byte[] block = new byte[1 + blocks * 16];
                    block[0] = (byte) blocks;
                    System.arraycopy(text, 0, block, 1, text.length);
                    out.write(block);
                }
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException hungUp) {
            // the listener stopped the radio
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
