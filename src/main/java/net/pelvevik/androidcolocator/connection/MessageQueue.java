package net.pelvevik.androidcolocator.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data messages waiting to be sent to the server, each under its own id, in arrival order. A
 * message stays until the server has acknowledged the batch that carried it ({@link #remove}).
 */
final class MessageQueue {

    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private int nextId = 0;

    MessageQueue(Context context, Handler handler) {
    }

    /** Keeps a copy: the looper recycles the message it delivered once it has been handled. */
    synchronized void add(Message message) {
        messages.put(nextId++, Message.obtain(message));
    }

    synchronized Map<Integer, Message> getAll() {
        return new LinkedHashMap<>(messages);
    }

    synchronized void remove(List<Integer> ids) {
        for (Integer id : ids) {
            messages.remove(id);
        }
    }
}
