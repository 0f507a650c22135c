package net.pelvevik.androidcolocator.beacon;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * One configured advertisement: its transmitter and beacon, its on/off timing and whether it is on.
 */
final class AdvertisementState {
    final BeaconTransmitter transmitter;
    final Beacon beacon;
    final Long onPeriod;
    final Long offPeriod;
    final Long startTime;
    boolean advertising = false;

    AdvertisementState(BeaconTransmitter transmitter, Beacon beacon, Long onPeriod, Long offPeriod, Long startTime) {
        this.transmitter = transmitter;
        this.beacon = beacon;
        this.onPeriod = onPeriod;
        this.offPeriod = offPeriod;
        this.startTime = startTime;
    }
}
