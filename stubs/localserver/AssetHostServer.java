/*
 * Stand-in for the festival's asset hosts (http://assets.festival-cdn.example/festapp/, the base that
 * FileFetcher and LanguageUtils fix, and https://assets.cdn.example/festapp/, SponsorImageFragment's):
 * GET /festapp/{path} answers the file {path} of a folder, with a
 * content type from its name, or 404 when there is none. The folder is the system property
 * asset.host.folder, else stubs/localserver/assets; tests point it at their own.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class AssetHostServer {

    public static final String HOST = "assets.festival-cdn.example";
    private static final String PREFIX = "/festapp/";

    private static volatile File folder;

    private AssetHostServer() {
    }

    public static void register() {
        folder = new File(System.getProperty("asset.host.folder", "stubs/localserver/assets"));
        LocalServer.route(HOST, PREFIX, AssetHostServer::handle);
        LocalServer.route("assets.cdn.example", PREFIX, AssetHostServer::handle);
    }

    /** Where the files are read from, until the server is started again. */
    public static void setFolder(File assets) {
        folder = assets;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        File file = new File(folder, path);
        if (!exchange.getRequestMethod().equals("GET") || path.contains("..") || !file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", "no asset " + path);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
