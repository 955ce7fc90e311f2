package unnamed;

import android.location.Location;

/**
 * Keeps the last location delivered to the tracker (TrackerLocationCallback) for the status the
 * library sends; null when the last request found none.
 */
public class NetworkStatusSender {
    public static final String TAG = NetworkStatusSender.class.getSimpleName();

    public Location lastLocation;

    public synchronized void queueLocation(Location location) {
        Logger.log(TAG, "location queued: " + location);
        lastLocation = location;
    }
}
