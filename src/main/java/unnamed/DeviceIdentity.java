package unnamed;

/**
 * A loggable message: the id is logged as the tag, the name as the text.
 */
public interface DeviceIdentity {
    String getDeviceName();

    String getDeviceId();
}
