package unnamed;

/**
 * One BLE advertisement accepted by a protocol: who sent it, how strong it was, what it carried
 * and when it was seen.
 */
public class BeaconSighting {

    /**
     * Identifies the signal across scans: the registry keys sightings by id.
     */
    public static final class SignalKey {
        public final Long id;
        public final String protocol;

        public SignalKey(Long id, String protocol) {
            this.id = id;
            this.protocol = protocol;
        }
    }

    public final SignalKey signalKey;
    public final String address;
    public final int rssi;
    public final int txPower;
    /** The manufacturer data under 0xF0DA. */
    public final byte[] payload;
    /** Logger.currentTime when seen, in milliseconds. */
    public final long foundAt;
    /** The scan result's timestampNanos (elapsed real time). */
    public final long createdAtNanos;

    public BeaconSighting(SignalKey signalKey, String address, int rssi, int txPower, byte[] payload,
                          long foundAt, long createdAtNanos) {
        this.signalKey = signalKey;
        this.address = address;
        this.rssi = rssi;
        this.txPower = txPower;
        this.payload = payload;
        this.foundAt = foundAt;
        this.createdAtNanos = createdAtNanos;
    }

    @Override
    public String toString() {
        return "BeaconSighting{id=" + signalKey.id + ", protocol=" + signalKey.protocol
                + ", address=" + address + ", rssi=" + rssi + ", txPower=" + txPower
                + ", foundAt=" + foundAt + '}';
    }
}
