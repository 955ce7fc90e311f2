package unnamed;

/**
 * The name carries the request body; the response argument is not kept.
 */
public class RequestSuccessMessage implements DeviceIdentity {
    public final String description;

    public RequestSuccessMessage(String response, String requestBody) {
        description = requestBody;
    }

    @Override
    public String getDeviceName() {
        return description;
    }

    @Override
    public String getDeviceId() {
        return "Request successful";
    }
}
