/*
 * Stand-in for the CoLocator server (a server that commands devices): a plain websocket server over TLS
 * on local.server.address, on the port given by -Dcolocator.server.port (0, the default, takes a free
 * one). It gives a device that connects without an id a new one, sends it the settings read from the
 * settings file (-Dcolocator.server.settings, default stubs/localserver/colocator-settings.properties),
 * decodes each ClientMessage the device sends, keeps it, and answers it with those settings. The library
 * reaches it through its stored server URI (see url()), and at the address it builds from a key,
 * <key>.colocator.net:443, through LocalServer's HTTPS, which hands it those connections. It also starts
 * the NTP stand-in.
 */
package localserver;

import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;


import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRanging;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.GlobalSettings;
import net.pelvevik.androidcolocator.messaging.ServerMessage;

import okio.ByteString;

public final class CoLocatorServer {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private static ServerSocket serverSocket;
    private static final List<ClientMessage> received = new ArrayList<>();
    private static final List<String> devices = new ArrayList<>();

    private CoLocatorServer() {
    }

    /** Called by LocalServer.start(). */
    public static void register() throws Exception {
        LocalServer.routeConnections(".colocator.net", CoLocatorServer::serve);
        start();
    }

    public static synchronized void start() throws Exception {
        if (serverSocket != null) {
            return;
        }
        NtpServer.start();
        int port = Integer.getInteger("colocator.server.port", 0);
        final ServerSocket server = LocalServer.sslContext().getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName(LocalServer.address()));
        serverSocket = server;
        Thread thread = new Thread(() -> accept(server), "colocator-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
            NtpServer.stop();
        }
    }

    /** The server URI for the library's preferences (the host, port and path it connects to). */
    public static synchronized String url(String apiKey) {
        return "wss://" + LocalServer.address() + ":" + serverSocket.getLocalPort() + "/socket/" + apiKey;
    }

    /** The ClientMessages received so far, oldest first. */
    public static List<ClientMessage> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The ids of the devices provisioned so far. */
    public static List<String> devices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                InputStream input = socket.getInputStream();
                Thread thread = new Thread(() -> serve(socket, input), "colocator-device");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
                // the loop condition decides
            }
        }
    }

    /** A device's connection, read from input. */
    private static void serve(Socket socket, InputStream input) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(input);
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (key == null || !requestLine.startsWith("GET /socket/")) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));

            // a device that connects without an id is given one, which it sends when it connects again
            if (!requestLine.matches("GET \\S*[?&]id=[^&\\s]+.*")) {
                UUID id = UUID.randomUUID();
                synchronized (devices) {
                    devices.add(id.toString());
                }
                ByteBuffer bytes = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
                sendFrame(out, 2, new ServerMessage.Builder()
                        .globalSettings(new GlobalSettings.Builder().id(ByteString.of(bytes.array())).build())
                        .build().toByteArray());
            }
            sendFrame(out, 2, settings().toByteArray());

            Wire wire = new Wire();
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = first & 0x0F;
                if (opcode == 8) { // close
                    sendFrame(out, 8, new byte[0]);
                    return;
                } else if (opcode == 9) { // ping
                    sendFrame(out, 10, payload);
                } else if (opcode == 2) {
                    ClientMessage message = wire.parseFrom(payload, ClientMessage.class);
                    synchronized (received) {
                        received.add(message);
                    }
                    sendFrame(out, 2, settings().toByteArray());
                }
            }
        } catch (Exception e) {
            // the device went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static synchronized void sendFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >>> 8);
            frame.write(payload.length & 0xFF);
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    /** The settings message, read from the settings file each time so a change applies at the next answer. */
    static ServerMessage settings() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("colocator.server.settings",
                "stubs/localserver/colocator-settings.properties"))) {
            p.load(in);
        }
        AndroidSettings.Builder android = new AndroidSettings.Builder()
                .foregroundService(bool(p, "foregroundService"));
        if (p.getProperty("geo.priority") != null) {
            android.geoSettings(new AndroidGeoSettings.Builder()
                    .priority(AndroidGeoSettings.Priority.valueOf(p.getProperty("geo.priority")))
                    .minTime(number(p, "geo.minTime"))
                    .minDistance(p.getProperty("geo.minDistance") == null ? null : Double.valueOf(p.getProperty("geo.minDistance")))
                    .batchTime(number(p, "geo.batchTime"))
                    .build());
        }
        if (p.getProperty("wifi.enabled") != null) {
            android.wifiSettings(new AndroidWifiSettings.Builder()
                    .enabled(bool(p, "wifi.enabled"))
                    .interval(number(p, "wifi.interval"))
                    .build());
        }
        if (p.getProperty("beacon.regions") != null) {
            List<BeaconRegion> regions = new ArrayList<>();
            for (String region : p.getProperty("beacon.regions").split(",")) {
                String[] parts = region.trim().split(":");
                regions.add(new BeaconRegion.Builder()
                        .UUID(parts[0])
                        .major(parts.length > 1 ? Integer.valueOf(parts[1]) : null)
                        .minor(parts.length > 2 ? Integer.valueOf(parts[2]) : null)
                        .build());
            }
            android.beaconSettings(new AndroidBeaconSettings.Builder()
                    .ranging(new BeaconRanging.Builder()
                            .regions(regions)
                            .nonBeaconScan(bool(p, "beacon.nonBeaconScan"))
                            .maxRunTime(number(p, "beacon.maxRunTime"))
                            .minOffTime(number(p, "beacon.minOffTime"))
                            .build())
                    .build());
        }
        return new ServerMessage.Builder()
                .globalSettings(new GlobalSettings.Builder().radioSilence(number(p, "radioSilence")).build())
                .androidSettings(android.build())
                .build();
    }

    private static Long number(Properties p, String name) {
        String value = p.getProperty(name);
        return value == null ? null : Long.valueOf(value.trim());
    }

    private static Boolean bool(Properties p, String name) {
        String value = p.getProperty(name);
        return value == null ? null : Boolean.valueOf(value.trim());
    }
}
