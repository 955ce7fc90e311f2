package unnamed;

import android.location.Location;

/**
 * Forwards each delivered location to the owner's status sender queue.
 */
public class TrackerLocationCallback implements LocationProvider.LocationCallback {

    public final LocationTracker owner;

    public TrackerLocationCallback(LocationTracker tracker) {
        owner = tracker;
    }

    /**
     * 90000 ms is 90 s on mobile; the Wi-Fi timeout of 3600000 ms is one hour.
     */
    @Override
    public long getMobileTimeout() {
        return 90000L;
    }

    @Override
    public long getWifiTimeout() {
        return 3600000L;
    }

    @Override
    public void deliverLocation(Location location) {
        Logger.log(LocationTracker.TAG, "CallbackNS");
        owner.statusSender.queueLocation(location);
    }
}
