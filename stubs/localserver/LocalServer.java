/*
 * Stand-in for the app's servers (the Fest API, the Citizen identity service, the asset hosts and the
 * others whose names the code fixes): one small HTTP and HTTPS server on this machine. The JVM's hosts
 * file (target/hosts, -Djdk.net.hosts.file) points those names at local.server.address, and the
 * certificate made at build time (target/localserver.p12) covers them. Each service registers its
 * routes from a class of this package (see MODULES). HTTPS ends its TLS here and goes on to the HTTP
 * server, but for a host that a service takes whole connections for (a websocket server's).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    /** The services; each has a static register() that calls {@link #route}. */
    private static final String[] MODULES = {
            "localserver.FestApiServer",
            "localserver.CitizenServer",
            "localserver.CoLocatorServer",
            "localserver.FormServer",
            "localserver.SearchApiServer",
            "localserver.LiveChatServer",
            "localserver.LiveStoryServer",
            "localserver.PushRegistrationServer",
            "localserver.EventReviewServer",
            "localserver.ScheduleSyncServer",
            "localserver.RadioServer",
            "localserver.AssetHostServer",
            "localserver.PresenceServer",
            "localserver.ParseServer",
            "localserver.FacebookGraphServer",
            "localserver.MapPinReviewsServer",
            "localserver.SoundCloudServer",
            "localserver.SpotifyServer",
            "localserver.TriviaServer",
    };

    private static final class Route {
        final String host;
        final String prefix;
        final HttpHandler handler;

        Route(String host, String prefix, HttpHandler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new ArrayList<>();
    private static final Map<String, BiConsumer<Socket, InputStream>> connectionRoutes = new LinkedHashMap<>();
    private static final Pattern HOST_HEADER = Pattern.compile("(?im)^Host:\\s*([^:\\s]+)");
    private static HttpServer http;
    private static ServerSocket https;

    private LocalServer() {
    }

    public static String address() {
        return System.getProperty("local.server.address", "127.0.0.1");
    }

    /** Serves requests for host (or any host, with "*") whose path starts with pathPrefix. */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        routes.add(new Route(host, pathPrefix, handler));
    }

    /**
     * Hands each whole HTTPS connection whose first request is for a host ending with nameSuffix to handler,
     * with the stream it reads from, the request first.
     */
    public static synchronized void routeConnections(String nameSuffix, BiConsumer<Socket, InputStream> handler) {
        connectionRoutes.put(nameSuffix, handler);
    }

    /** Starts the servers on ports 80 and 443 of local.server.address, once. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        for (String module : MODULES) {
            try {
                Class.forName(module).getMethod("register").invoke(null);
            } catch (ClassNotFoundException notWritten) {
                // that service has no stand-in yet
            }
        }
        HttpHandler dispatcher = LocalServer::dispatch;
        http = HttpServer.create(new InetSocketAddress(address(), 80), 0);
        http.createContext("/", dispatcher);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        ServerSocket tls = sslContext().getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(address()));
        https = tls;
        daemon("local-server-tls", () -> {
            while (!tls.isClosed()) {
                try {
                    Socket socket = tls.accept();
                    daemon("local-server-tls-connection", () -> serveTls(socket));
                } catch (IOException closed) {
                    // the loop condition decides
                }
            }
        });
    }

    /** A TLS connection: to the service that takes the host its first request names, else on to the HTTP server. */
    private static void serveTls(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last4 = 0; last4 != 0x0D0A0D0A; ) { // up to the blank line after the headers
                int c = in.read();
                if (c < 0) {
                    throw new IOException("closed before its request");
                }
                head.write(c);
                last4 = last4 << 8 | c;
            }
            Matcher host = HOST_HEADER.matcher(head.toString("ISO-8859-1"));
            String name = host.find() ? host.group(1).toLowerCase() : "";
            BiConsumer<Socket, InputStream> handler = null;
            synchronized (LocalServer.class) {
                for (Map.Entry<String, BiConsumer<Socket, InputStream>> route : connectionRoutes.entrySet()) {
                    if (name.endsWith(route.getKey())) {
                        handler = route.getValue();
                    }
                }
            }
            if (handler != null) {
                handler.accept(socket, new SequenceInputStream(new ByteArrayInputStream(head.toByteArray()), in));
                return;
            }
            Socket plain = new Socket(address(), 80);
            plain.getOutputStream().write(head.toByteArray());
            daemon("local-server-tls-answer", () -> copy(plain, socket));
            copy(socket, plain);
        } catch (IOException e) {
            close(socket);
        }
    }

    /** Copies from one socket to the other until either side closes, then closes both. */
    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // as at the end of the stream
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            try {
                https.close();
            } catch (IOException ignored) {
                // already closed
            }
            http = null;
            https = null;
            routes.clear();
            connectionRoutes.clear();
        }
    }

    /** The TLS context of the certificate made at build time (also the CoLocator server's). */
    static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("local.server.keystore", "target/localserver.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Route best = null;
        synchronized (LocalServer.class) {
            for (Route route : routes) {
                if ((route.host.equals("*") || route.host.equalsIgnoreCase(host)) && path.startsWith(route.prefix)
                        && (best == null || route.prefix.length() > best.prefix.length())) {
                    best = route;
                }
            }
        }
        try {
            if (best == null) {
                send(exchange, 404, "text/plain", "no route for " + host + path);
            } else {
                best.handler.handle(exchange);
            }
        } catch (RuntimeException | IOException e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } catch (IOException | IllegalStateException alreadySent) {
                // the handler had started its answer
            }
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole response; a null body sends none (e.g. 304). */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? null : body.getBytes("UTF-8");
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            exchange.getResponseBody().write(bytes);
        }
    }

    /** Sends JSON with status 200, gzip-compressed. */
    public static void sendGzip(HttpExchange exchange, String json) throws IOException {
        java.io.ByteArrayOutputStream gzipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gzipped)) {
            out.write(json.getBytes("UTF-8"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        exchange.sendResponseHeaders(200, gzipped.size());
        exchange.getResponseBody().write(gzipped.toByteArray());
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        InputStream in = exchange.getRequestBody();
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The request's query parameter of this name, decoded, or null. */
    public static String parameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(parameter.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The JSON of the data file that the system property names, else of defaultPath: a stand-in's starting data. */
    public static com.google.gson.JsonElement dataFile(String property, String defaultPath) {
        try {
            return com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get(System.getProperty(property, defaultPath))), java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
