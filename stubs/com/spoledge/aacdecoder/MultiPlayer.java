/*
 * Stand-in for aacdecoder (com.spoledge.aacdecoder), which no package registry serves. MultiPlayer
 * reads the stream and reports its start, ICY metadata and stop; there is no sound device here, so
 * the audio bytes are read and not decoded.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Plays a stream URL (http, or icy through IcyURLStreamHandler) on a thread of its own. It asks for
 * ICY metadata and reports each key and value of the blocks that come every icy-metaint bytes.
 */
public class MultiPlayer {

    private static final int TIMEOUT_MS = 15000;

    private volatile PlayerCallback playerCallback;
    private Playback playback;

    /** One run of playAsync; stop() ends it. */
    private static final class Playback {
        volatile boolean stopped;
        volatile InputStream stream;
    }

    public MultiPlayer() {
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public synchronized void playAsync(final String url) {
        final Playback current = new Playback();
        playback = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(url, current);
            }
        }, "MultiPlayer").start();
    }

    public synchronized void stop() {
        if (playback != null) {
            playback.stopped = true;
            InputStream stream = playback.stream;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // the reading thread ends either way
                }
            }
            playback = null;
        }
    }

    private void play(String url, Playback current) {
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            in = connection.getInputStream();
            current.stream = in;
            if (current.stopped) {
                return;
            }
            int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
            PlayerCallback callback = playerCallback;
            if (callback != null) {
                callback.playerStarted();
            }
            byte[] buffer = new byte[4096];
            int untilMetadata = metaInterval;
            while (!current.stopped) {
                if (metaInterval > 0 && untilMetadata == 0) {
                    int length = in.read() * 16;
                    if (length < 0 || !readMetadata(in, length)) {
                        break;
                    }
                    untilMetadata = metaInterval;
                    continue;
                }
                int count = in.read(buffer, 0,
                        metaInterval > 0 ? Math.min(buffer.length, untilMetadata) : buffer.length);
                if (count < 0) {
                    break;
                }
                untilMetadata -= count;
            }
        } catch (IOException | RuntimeException e) {
            PlayerCallback callback = playerCallback;
            if (!current.stopped && callback != null) {
                callback.playerException(e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // closed by stop()
                }
            }
            PlayerCallback callback = playerCallback;
            if (callback != null) {
                // perf is the decoder's speed; nothing is decoded here.
                callback.playerStopped(0);
            }
        }
    }

    /** Reads one block like "StreamTitle='A - B';StreamUrl='';" and reports its pairs. */
    private boolean readMetadata(InputStream in, int length) throws IOException {
        byte[] block = new byte[length];
        int read = 0;
        while (read < length) {
            int count = in.read(block, read, length - read);
            if (count < 0) {
                return false;
            }
            read += count;
        }
        String text = new String(block, StandardCharsets.UTF_8).trim();
        int start = 0;
        while (start < text.length()) {
            int equals = text.indexOf("='", start);
            if (equals < 0) {
                break;
            }
            int end = text.indexOf("';", equals + 2);
            if (end < 0) {
                break;
            }
            PlayerCallback callback = playerCallback;
            if (callback != null) {
                callback.playerMetadata(text.substring(start, equals), text.substring(equals + 2, end));
            }
            start = end + 2;
        }
        return true;
    }
}
