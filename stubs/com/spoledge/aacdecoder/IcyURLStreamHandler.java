/*
 * Stand-in for aacdecoder (com.spoledge.aacdecoder), which no package registry serves. MultiPlayer
 * reads the stream and reports its start, ICY metadata and stop; there is no sound device here, so
 * the audio bytes are read and not decoded.
 */
package com.spoledge.aacdecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Opens icy:// URLs: an HTTP/1.0 GET whose answer may start with "ICY 200 OK", which HTTP
 * clients refuse. Headers are read by name, case ignored.
 */
public class IcyURLStreamHandler extends URLStreamHandler {

    public IcyURLStreamHandler() {
    }

    @Override
    protected int getDefaultPort() {
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new IcyURLConnection(url);
    }

    private static final class IcyURLConnection extends URLConnection {

        private final Map<String, String> headers = new HashMap<>();
        private Socket socket;
        private InputStream inputStream;

        IcyURLConnection(URL url) {
            super(url);
        }

        @Override
        public synchronized void connect() throws IOException {
            if (connected) {
                return;
            }
            Map<String, List<String>> requestProperties = getRequestProperties();
            int port = url.getPort() != -1 ? url.getPort() : 80;
            socket = new Socket();
            socket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
            socket.setSoTimeout(getReadTimeout());
            StringBuilder request = new StringBuilder("GET ")
                    .append(url.getFile().isEmpty() ? "/" : url.getFile()).append(" HTTP/1.0\r\n")
                    .append("Host: ").append(url.getHost()).append(port != 80 ? ":" + port : "").append("\r\n");
            for (Map.Entry<String, List<String>> property : requestProperties.entrySet()) {
                for (String value : property.getValue()) {
                    request.append(property.getKey()).append(": ").append(value).append("\r\n");
                }
            }
            OutputStream out = socket.getOutputStream();
            out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();

            inputStream = new BufferedInputStream(socket.getInputStream());
            String status = readLine(inputStream);
            String[] parts = status.split(" ");
            if (parts.length < 2 || !parts[1].equals("200")) {
                socket.close();
                throw new IOException("Stream answered: " + status);
            }
            for (String line = readLine(inputStream); !line.isEmpty(); line = readLine(inputStream)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            line.substring(colon + 1).trim());
                }
            }
            connected = true;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("Stream closed in its headers");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString("ISO-8859-1");
        }

        @Override
        public String getHeaderField(String name) {
            try {
                connect();
            } catch (IOException e) {
                return null;
            }
            return name == null ? null : headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return inputStream;
        }
    }
}
