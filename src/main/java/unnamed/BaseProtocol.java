package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The protocol of every advertisement with a valid payload under manufacturer id 0xF0DA: each
 * becomes a sighting for the "requests" target. Subclasses narrow the match and the target.
 */
public class BaseProtocol {
    public static final String TAG = BaseProtocol.class.getSimpleName();

    public final Context context;

    public BaseProtocol(Context context) {
        this.context = context;
    }

    public String getTag() {
        return TAG;
    }

    /**
     * The target (see SignalRegistry.getHandler) of a clear payload.
     */
    public String parseProtocol(byte[] payload) {
        return "requests";
    }

    public boolean matches(ScanResult2 result) {
        ScanRecord2 record = result.scanRecord;
        return record != null
                && ManufacturerDataParser.extractPayload(record.getManufacturerData(0xF0DA)) != null;
    }

    /**
     * Every matching result becomes a sighting.
     */
    public List<BeaconSighting> filter(List<ScanResult2> beacons, int rssiOffset) {
        return toBeaconSightings(beacons, rssiOffset);
    }

    /**
     * One sighting per result: id is the payload's user id (bytes 5..8, big-endian, unsigned),
     * protocol is parseProtocol's target, rssi is the result's plus rssiOffset, txPower is payload
     * byte 10, payload is the manufacturer data as received.
     */
    public List<BeaconSighting> toBeaconSightings(List<ScanResult2> results, int rssiOffset) {
        List<BeaconSighting> sightings = new ArrayList<>();
        for (ScanResult2 result : results) {
            byte[] data = result.scanRecord.getManufacturerData(0xF0DA);
            byte[] payload = ManufacturerDataParser.extractPayload(data);
            long id = 0;
            for (int i = 5; i <= 8; i++) {
                id = (id << 8) | (payload[i] & 0xFF);
            }
            BeaconSighting.SignalKey key = new BeaconSighting.SignalKey(id, parseProtocol(payload));
            sightings.add(new BeaconSighting(key, result.device.getAddress(),
                    result.rssi + rssiOffset, payload[10], data,
                    Logger.currentTime(context), result.timestampNanos));
        }
        return sightings;
    }
}
