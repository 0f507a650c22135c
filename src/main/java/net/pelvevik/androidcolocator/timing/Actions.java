package net.pelvevik.androidcolocator.timing;

/**
 * Intent actions used by the CoLocator library; {@link #toString()} gives the action string.
 */
public enum Actions {
    BROADCAST_ACTION_STATS("net.pelvevik.androidcolocator.STATS"),
    EXPIRE("net.pelvevik.androidcolocator.EXPIRE"),
    ACTION_RECONNECT("net.pelvevik.androidcolocator.RECONNECT"),
    GEO("net.pelvevik.androidcolocator.GEO");

    private final String action;

    Actions(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }
}
