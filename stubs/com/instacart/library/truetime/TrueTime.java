/*
 * Stand-in for TrueTime (com.instacart.library.truetime), NTP time for the CoLocator library, which
 * no package registry serves. It asks the NTP host once per freshInitialize (SNTP over UDP port 123)
 * and keeps the clock offset in memory.
 */
package com.instacart.library.truetime;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {

    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 5000;
    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;

    private static volatile boolean initialized;
    private static volatile long offsetMillis;

    private String ntpHost;

    public static TrueTime build() {
        return new TrueTime();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The device clock corrected by the last NTP offset. */
    public static Date now() {
        if (!initialized) {
            throw new IllegalStateException("TrueTime was not initialized");
        }
        return new Date(System.currentTimeMillis() + offsetMillis);
    }

    public TrueTime withNtpHost(String host) {
        ntpHost = host;
        return this;
    }

    /** The offset is kept in memory only. */
    public TrueTime withSharedPreferences(Context context) {
        return this;
    }

    public void freshInitialize() throws IOException {
        byte[] buffer = new byte[48];
        buffer[0] = 0x1B; // leap indicator 0, version 3, mode 3 (client)
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            DatagramPacket request = new DatagramPacket(buffer, buffer.length,
                    InetAddress.getByName(ntpHost), NTP_PORT);
            long sent = System.currentTimeMillis();
            writeTimestamp(buffer, 40, sent);
            socket.send(request);
            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            long received = System.currentTimeMillis();
            byte[] data = response.getData();
            if (response.getLength() < 48 || (data[1] & 0xFF) == 0) {
                throw new IOException("No valid NTP answer from " + ntpHost);
            }
            long serverReceived = readTimestamp(data, 32);
            long serverSent = readTimestamp(data, 40);
            offsetMillis = ((serverReceived - sent) + (serverSent - received)) / 2;
            initialized = true;
        }
    }

    private static long readTimestamp(byte[] data, int offset) {
        long seconds = readUnsigned32(data, offset);
        long fraction = readUnsigned32(data, offset + 4);
        return (seconds - NTP_TO_UNIX_SECONDS) * 1000 + (fraction * 1000L >>> 32);
    }

    private static long readUnsigned32(byte[] data, int offset) {
        return ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16)
                | ((data[offset + 2] & 0xFFL) << 8) | (data[offset + 3] & 0xFFL);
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
