package net.pelvevik.androidcolocator.timing;

/**
 * The {@code what} codes of the control messages the server connector sends to its listeners, and of
 * the trigger messages the scanners send to themselves. They stay clear of the
 * {@link DataMessageType} codes.
 */
public enum ControlMessage {
    ONLINE_MESSAGE(100),
    OFFLINE_MESSAGE(101),
    STOP_ALL(102),
    GEO_SETTINGS_MESSAGE(110),
    STOP_GEO(111),
    BT_SETTINGS_MESSAGE(120),
    STOP_BT(121),
    BT_TRIGGER_ON(122),
    BT_TRIGGER_OFF(123),
    WIFI_SETTINGS_MESSAGE(130),
    STOP_WIFI(131),
    WIFI_TRIGGER(132);

    public final int code;

    ControlMessage(int code) {
        this.code = code;
    }
}
