package unnamed;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;

/**
 * The stored location state: the last location (as JSON in "gl_data_location", read back by
 * LastKnownLocationProvider), when it was received, the last Wi-Fi SSID and the last location
 * permission level.
 */
public enum LocationPrefKey {
    LAST_LOCATION("last_location"),
    LAST_TIME_LOCATION_RECEIVED("last_time_location_received"),
    LAST_WIFI("last_wifi"),
    LAST_PERMISSION_LOCATION("last_permission_location");

    public final String key;
    public final LongPreference pref;

    LocationPrefKey(String key) {
        this.key = key;
        this.pref = new LongPreference(key);
    }

    /**
     * Stores the location under this key with the fields LastKnownLocationProvider reads (lat, lon,
     * acc, alt, spd, dir); null stores the empty string, which reads back as no location.
     */
    public void saveLocation(Context context, Location location) {
        String value = "";
        if (location != null) {
            try {
                value = BeaconJsonBuilder.toLocationJson(location).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        context.getSharedPreferences("gl_data_location", Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }
}
