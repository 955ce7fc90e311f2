package unnamed;

import java.util.UUID;

public final class ServiceUuids {

    /**
     * The library's BLE service UUID.
     */
    public static final UUID SERVICE_UUID;

    static {
        SERVICE_UUID = UUID.fromString("20cc4ce3-5d0b-42c8-a57c-ed6ee945411f");
    }
}
