package unnamed;

import java.util.ArrayList;

/**
 * Entries are added in this order: the UUID entry, the custom entry, then the two named defaults.
 */
public class DeviceList extends ArrayList<DeviceEntry> {
    public DeviceList() {
        this.addUuidDevice();
        this.addCustomDevice();
        this.addDefaultDevices();
    }

    /**
     * Two named entries with every other field null and -1 in the numeric slot.
     */
    public final void addDefaultDevices() {
        this.add(new DeviceEntry("GL CARD", null, null, null, null, null, null, -1, null, null));
        this.add(new DeviceEntry("GL PLUG", null, null, null, null, null, null, -1, null, null));
    }

    /**
     * Entry keyed by 61658 with a 20-byte filter and a 20-byte mask, both all zero, and customData
     * cleared.
     */
    public final void addUuidDevice() {
        byte[] uuidFilter = new byte[20];
        uuidFilter[0] = 0;
        uuidFilter[1] = 0;
        byte [] uuidMask = new byte[20];

        int i = 19;
        while (i >= 0) {
            uuidMask[i] = 0;
            i--;
        }
        DeviceEntry.Builder builder = new DeviceEntry.Builder().setKeys(61658, uuidFilter, uuidMask);
        builder.customData = null;
        this.add(builder.build());
    }

    /**
     * Entry with 76 in the numeric slot, a 17-byte filter whose first byte is 1, and a 17-byte
     * mask of zeros.
     */
    public final void addCustomDevice() {
        byte[] filterForCustomDevice = new byte[17];
        filterForCustomDevice[0] = 1;

        byte[] filterMask = new byte[17];

        this.add(
                new DeviceEntry(null, null, null, null, null, null,
                        null, 76, filterForCustomDevice, filterMask)
        );
    }
}
