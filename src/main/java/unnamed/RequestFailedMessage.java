package unnamed;

/**
 * Fixed id "Request failed" with an empty name; neither argument is kept.
 */
public class RequestFailedMessage implements DeviceIdentity {
    public RequestFailedMessage(String error,
                                String requestBody) {
    }

    @Override
    public String getDeviceName() {
        return "";
    }

    @Override
    public String getDeviceId() {
        return "Request failed";
    }
}
