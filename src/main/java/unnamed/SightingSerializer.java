package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a sighting's fields into a JSON record: the RSSI row's record and the stored
 * requests. The manufacturer data goes in as hex.
 */
public class SightingSerializer {

    public static void write(Context context, JSONObject json, BeaconSighting sighting)
            throws JSONException {
        json.put("id", sighting.signalKey.id);
        json.put("protocol", sighting.signalKey.protocol);
        json.put("address", sighting.address);
        json.put("rssi", sighting.rssi);
        json.put("txPower", sighting.txPower);
        if (sighting.payload != null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : sighting.payload) {
                hex.append(String.format("%02x", b & 0xff));
            }
            json.put("payload", hex.toString());
        }
        json.put("timestamp", sighting.foundAt);
        json.put("timestampOsNanos", sighting.createdAtNanos);
    }
}
