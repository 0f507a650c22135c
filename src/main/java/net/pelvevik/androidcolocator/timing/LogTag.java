package net.pelvevik.androidcolocator.timing;

/**
 * Log tags, and the name and keys of the library's preferences file; {@link #toString()} gives the
 * string.
 */
public enum LogTag {
    COLO_TAG("CoLocator"),
    RECONN_TAG("CoLocatorReconnector"),
    WIFI_TAG("CoLocatorWifi"),
    GPS_TAG("CoLocatorGps"),
    BT_OBSERVER_TAG("CoLocatorBtObserver"),
    BT_ADVERTISER_TAG("CoLocatorBtAdvertiser"),
    TIMER("CoLocatorTimer"),
    PREFERENCE_FILE("net.pelvevik.androidcolocator.preferences"),
    URI("uri"),
    STORED_SETTINGS("storedSettings"),
    COLOCATOR_ID("colocatorId"),
    NOTIFICATION_TEXT("notificationText"),
    NOTIFICATION_ICON("notificationIcon"),
    NOTIFICATION_CHANNEL_ID("notificationChannelId");

    private final String text;

    LogTag(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
