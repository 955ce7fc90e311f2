package unnamed;

/**
 * Fixed id "Location requested" with an empty name; the sighting argument is not kept.
 */
public class LocationRequestedMessage implements DeviceIdentity {
    public LocationRequestedMessage(BeaconSighting request) {
    }

    @Override
    public String getDeviceName() {
        return "";
    }

    @Override
    public String getDeviceId() {
        return "Location requested";
    }
}
