package com.bridania.master;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * Test helper: Android's HttpURLConnection sends a GET whose chunked streaming mode is set and that
 * writes no body; the JDK's refuses it ("cannot write to a URLConnection if doOutput=false"), and the
 * Facebook SDK sets that mode on every Graph request. {@link #install} makes https connections of this
 * JVM keep the mode until a body is written, as Android's do; all else is the JDK's own connection.
 */
public final class AndroidHttpConnections {

    private static boolean installed;

    private AndroidHttpConnections() {
    }

    public static synchronized void install() throws IOException {
        if (installed) {
            return;
        }
        // a URL made before the factory keeps the JDK's handler, and URLs made against it use it too
        final URL jdkHttps = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new Connection(url, (HttpURLConnection) new URL(jdkHttps, url.toExternalForm()).openConnection());
                }
            });
        } catch (Error alreadySet) {
            // a test of another Robolectric sandbox installed its copy of this class's factory
        }
        installed = true;
    }

    private static final class Connection extends HttpURLConnection {
        private final HttpURLConnection jdk;
        private Integer chunkLength;

        Connection(URL url, HttpURLConnection jdk) {
            super(url);
            this.jdk = jdk;
        }

        @Override public void setChunkedStreamingMode(int length) { chunkLength = length; }
        @Override public OutputStream getOutputStream() throws IOException {
            if (chunkLength != null) {
                jdk.setChunkedStreamingMode(chunkLength);
            }
            return jdk.getOutputStream();
        }
        @Override public void setFixedLengthStreamingMode(int length) { jdk.setFixedLengthStreamingMode(length); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { jdk.setRequestMethod(method); }
        @Override public String getRequestMethod() { return jdk.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { jdk.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return jdk.getRequestProperties(); }
        @Override public void setConnectTimeout(int timeout) { jdk.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { jdk.setReadTimeout(timeout); }
        @Override public void setDoOutput(boolean doOutput) { jdk.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return jdk.getDoOutput(); }
        @Override public void setDoInput(boolean doInput) { jdk.setDoInput(doInput); }
        @Override public void setUseCaches(boolean useCaches) { jdk.setUseCaches(useCaches); }
        @Override public void setInstanceFollowRedirects(boolean follow) { jdk.setInstanceFollowRedirects(follow); }
        @Override public void connect() throws IOException { jdk.connect(); }
        @Override public void disconnect() { jdk.disconnect(); }
        @Override public boolean usingProxy() { return jdk.usingProxy(); }
        @Override public InputStream getInputStream() throws IOException { return jdk.getInputStream(); }
        @Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return jdk.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return jdk.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return jdk.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return jdk.getHeaderFields(); }
        @Override public String getContentType() { return jdk.getContentType(); }
        @Override public int getContentLength() { return jdk.getContentLength(); }
        @Override public String getContentEncoding() { return jdk.getContentEncoding(); }
    }
}
