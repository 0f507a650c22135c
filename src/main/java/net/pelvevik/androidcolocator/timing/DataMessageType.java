package net.pelvevik.androidcolocator.timing;

/**
 * The {@code what} codes of the data messages queued by the server connector for the server.
 */
public enum DataMessageType {
    CLIENT(1),
    ALIAS(2),
    LOCATION(3),
    BLUETOOTH(4),
    IBEACON(5),
    WIFI(6);

    public final int code;

    DataMessageType(int code) {
        this.code = code;
    }

    /**
     * @throws IllegalArgumentException for a code that is no data message type
     */
    public static DataMessageType fromCode(int code) {
        for (DataMessageType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown data message type " + code);
    }
}
