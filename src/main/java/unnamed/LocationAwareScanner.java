package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives sightings a location: each batch waits for one location from LastKnownLocationProvider
 * (cached when fresh enough, else a new fix), which also reaches the tracker's status sender, then
 * goes to the caller as SignalEvents. Must be called on a thread with a Looper (the main thread).
 */
public class LocationAwareScanner {

    /**
     * Options of the scanner; also the type of its callback.
     */
    public static class ScanOptions {
    }

    /**
     * Receives the events of one batch, in the order of its sightings.
     */
    public interface SignalsCallback {
        void onSignalEvents(List<SignalEvent> events);
    }

    public final ScanOptions options;
    public final Context context;
    public final ScanOptions callback;
    public final LastKnownLocationProvider locationProvider;
    /**
     * The tracker whose status sender gets each location; set by the one that owns the tracker.
     */
    public LocationTracker tracker;

    public LocationAwareScanner(ScanOptions options, Context context, ScanOptions callback) {
        this.options = options;
        this.context = context;
        this.callback = callback;
        this.locationProvider = new LastKnownLocationProvider(context);
    }

    public void addSignals(final List<BeaconSighting> sightings, final SignalsCallback callback) {
        for (BeaconSighting sighting : sightings) {
            Logger.log(new LocationRequestedMessage(sighting));
        }
        locationProvider.requestLocation(new TrackerLocationCallback(tracker) {
            @Override
            public void deliverLocation(Location location) {
                super.deliverLocation(location);
                List<SignalEvent> events = new ArrayList<>();
                for (BeaconSighting sighting : sightings) {
                    events.add(new SignalEvent(sighting, location));
                }
                callback.onSignalEvents(events);
            }
        });
    }

    /**
     * 0 without location permission, 1 with fine or coarse location only in the foreground (API 29
     * and up without ACCESS_BACKGROUND_LOCATION), 2 with location also in the background.
     */
    public static int getLocationPermissionLevel(Context context) {
        boolean fine = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        return 2;
    }
}
