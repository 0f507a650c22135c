/*
 * Stand-in for the NTP server the CoLocator library's time source asks (time.google.com, which the
 * JVM's hosts file points at local.server.address): a minimal SNTP server on UDP port 123 that answers
 * each client request with this machine's clock.
 */
package localserver;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public final class NtpServer {

    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;
    private static DatagramSocket socket;

    private NtpServer() {
    }

    /** Starts answering on local.server.address:123, once; if another one answers there already, that one serves. */
    public static synchronized void start() throws SocketException {
        if (socket != null) {
            return;
        }
        final DatagramSocket server;
        try {
            server = new DatagramSocket(new InetSocketAddress(LocalServer.address(), 123));
        } catch (BindException taken) {
            return;
        }
        socket = server;
        Thread thread = new Thread(() -> serve(server), "ntp-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private static void serve(DatagramSocket server) {
        byte[] buffer = new byte[48];
        while (!server.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                server.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48 || (buffer[0] & 0x7) != 3) {
                    continue; // not a client request
                }
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // leap indicator 0, version 3, mode 4 (server)
                reply[1] = 1;    // stratum 1: a reference clock
                reply[3] = (byte) 0xEC; // precision about 1 ms
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = the client's transmit time
                writeTimestamp(reply, 16, received);        // reference time
                writeTimestamp(reply, 32, received);        // receive time
                writeTimestamp(reply, 40, System.currentTimeMillis()); // transmit time
                server.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad packet: the loop condition decides
            }
        }
    }

    private static void writeTimestamp(byte[] data, int offset, long millis) {
        long seconds = millis / 1000 + NTP_TO_UNIX_SECONDS;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            data[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
