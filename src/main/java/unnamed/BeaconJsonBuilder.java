package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON the library stores and uploads: a location and the device status.
 */
public class BeaconJsonBuilder {

    /**
     * The fields LocationPrefKey stores and LastKnownLocationProvider reads back.
     */
    public static JSONObject toLocationJson(Location location) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lat", String.valueOf(location.getLatitude()));
        json.put("lon", String.valueOf(location.getLongitude()));
        json.put("acc", String.valueOf(location.getAccuracy()));
        json.put("alt", String.valueOf(location.getAltitude()));
        json.put("spd", String.valueOf(location.getSpeed()));
        json.put("dir", String.valueOf(location.getBearing()));
        return json;
    }

    /**
     * Puts "status": time, OS, API level and, as "loc", the location given or else the last one
     * the status sender keeps (none when neither is known).
     */
    public static void putStatus(JSONObject json, Context context, Location location)
            throws JSONException {
        JSONObject status = new JSONObject();
        status.put("time", Logger.currentTime(context));
        status.put("os", "ANDROID");
        status.put("sdk", Build.VERSION.SDK_INT);
        ConfigSource config = GrouplinkManager.getInstance(context).configSource;
        if (location == null && config instanceof BleConfig) {
            location = ((BleConfig) config).getStatusSender().lastLocation;
        }
        if (location != null) {
            status.put("loc", toLocationJson(location));
        }
        json.put("status", status);
    }
}
