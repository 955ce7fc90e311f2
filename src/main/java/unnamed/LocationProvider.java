package unnamed;

import android.location.Location;

public interface LocationProvider {
    /**
     * Caller side of a location request: the freshness timeouts and the delivery sink.
     */
    interface LocationCallback {
        long getWifiTimeout();

        long getMobileTimeout();

        void deliverLocation(Location location);
    }
}
