package unnamed;

import android.location.Location;

/**
 * A sighting together with the location it was seen at, if any.
 */
public class SignalEvent {
    public final BeaconSighting sighting;
    public final Location location;

    public SignalEvent(BeaconSighting sighting, Location location) {
        this.sighting = sighting;
        this.location = location;
    }

    public Long getTimestamp() {
        return sighting.foundAt;
    }

    public long getId() {
        return sighting.signalKey.id;
    }
}
