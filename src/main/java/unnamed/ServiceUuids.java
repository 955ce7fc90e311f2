package unnamed;

import java.util.UUID;

public final class ServiceUuids {

    /**
     * Used by DeviceList when building its UUID entry.
     */
    public static final UUID SERVICE_UUID;

    static {
        UUID.fromString("4880C12C-FDCB-4077-8920-A450D7F9B907");
        SERVICE_UUID = UUID.fromString("20cc4ce3-5d0b-42c8-a57c-ed6ee945411f");
        UUID.fromString("4880C12C-FDCB-4077-8920-A450D7F9B907");
    }
}
