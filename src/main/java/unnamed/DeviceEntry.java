package unnamed;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

/**
 * One scan filter of the compat scanner: device name and address, service UUID, service data and
 * manufacturer data, each with its mask. A null field (or manufacturerId -1) matches anything.
 */
public class DeviceEntry {
    public final String deviceName;
    public final String deviceAddress;
    public final ParcelUuid serviceUuid;
    public final ParcelUuid serviceUuidMask;
    public final ParcelUuid serviceDataUuid;
    public final byte[] serviceData;
    public final byte[] serviceDataMask;
    public final int manufacturerId;
    public final byte[] manufacturerData;
    public final byte[] manufacturerDataMask;

    public DeviceEntry(String deviceName, String deviceAddress, ParcelUuid serviceUuid,
                       ParcelUuid serviceUuidMask, ParcelUuid serviceDataUuid, byte[] serviceData,
                       byte[] serviceDataMask, int manufacturerId, byte[] manufacturerData,
                       byte[] manufacturerDataMask) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.serviceUuid = serviceUuid;
        this.serviceUuidMask = serviceUuidMask;
        this.serviceDataUuid = serviceDataUuid;
        this.serviceData = serviceData;
        this.serviceDataMask = serviceDataMask;
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
        this.manufacturerDataMask = manufacturerDataMask;
    }

    /** The platform filter with the same fields. */
    public ScanFilter toScanFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder()
                .setDeviceName(deviceName)
                .setDeviceAddress(deviceAddress);
        if (serviceUuid != null) {
            builder.setServiceUuid(serviceUuid, serviceUuidMask);
        }
        if (serviceDataUuid != null) {
            builder.setServiceData(serviceDataUuid, serviceData, serviceDataMask);
        }
        if (manufacturerId >= 0) {
            builder.setManufacturerData(manufacturerId, manufacturerData, manufacturerDataMask);
        }
        return builder.build();
    }

    /**
     * Builds a manufacturer-data entry.
     */
    public static class Builder {
        public int manufacturerId = -1;
        public byte[] manufacturerData;
        public byte[] manufacturerDataMask;
        public byte[] customData;

        /** The manufacturer id with the data to match and the mask of the bytes that count. */
        public Builder setKeys(int manufacturerId, byte[] data, byte[] mask) {
            this.manufacturerId = manufacturerId;
            this.manufacturerData = data;
            this.manufacturerDataMask = mask;
            return this;
        }

        public DeviceEntry build() {
            return new DeviceEntry(null, null, null, null, null, customData, null,
                    manufacturerId, manufacturerData, manufacturerDataMask);
        }
    }
}
