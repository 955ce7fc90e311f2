/*
 * Parses raw BLE advertisement bytes into service UUIDs, manufacturer data keyed by company id,
 * service data, flags, TX power and local name. parseScanRecord walks length-type-value structures
 * and uses parseServiceUuids and copyBytes for each field. Any parse failure yields a record
 * holding only the raw bytes. equals compares raw bytes alone, while toString shows the parsed
 * fields.
 */
package unnamed;

import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ScanRecord2 {
    public final List<ParcelUuid> serviceUuids;
    /**
     * Null when the advertisement had no manufacturer field. Keys are the 16-bit little-endian
     * company ids.
     */
    public final SparseArray<byte[]> manufacturerData;

    public final Map<ParcelUuid, byte[]> serviceData;
    public final int advertiseFlags;
    public final int txPowerLevel;
    public final String deviceName;
    public final byte[] rawBytes;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        String manufacturerDataString;
        if (this.manufacturerData == null) {
            manufacturerDataString = "null";
        } else if (this.manufacturerData.size() == 0) {
            manufacturerDataString = "{}";
        } else {
            StringBuilder dataBuilder = new StringBuilder();
            dataBuilder.append('{');
            // Entries are concatenated with no separator between them.
            for (int i = 0; i < this.manufacturerData.size(); i++) {
                dataBuilder.append(this.manufacturerData.keyAt(i));
                dataBuilder.append("=");
                dataBuilder.append(Arrays.toString(this.manufacturerData.valueAt(i)));
            }
            manufacturerDataString = dataBuilder.append('}').toString();
        }

        // Starts as "{}", so an empty map prints that without building anything.
        String serviceDataString = "{}";
        if (this.serviceData == null) {
            serviceDataString = "null";
        } else if (!this.serviceData.isEmpty()) {
            StringBuilder dataBuilder = new StringBuilder();
            dataBuilder.append('{');
            Iterator<Map.Entry<ParcelUuid, byte[]>> iterator = this.serviceData.entrySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next().getKey();
                dataBuilder.append(key);
                dataBuilder.append("=");
                dataBuilder.append(Arrays.toString(this.serviceData.get(key)));
                if (iterator.hasNext()) {
                    dataBuilder.append(", ");
                }
            }
            serviceDataString = dataBuilder.append('}').toString();
        }

        builder.append("ScanRecord [advertiseFlags=").append(this.advertiseFlags).
                append(", serviceUuids=").append(this.serviceUuids).
                append(", manufacturerSpecificData=").append(manufacturerDataString).
                append(", serviceData=").append(serviceDataString).
                append(", txPowerLevel=").append(this.txPowerLevel).
                append(", deviceName=").
                append(this.deviceName).append("]");
        return builder.toString();
    }

    public ScanRecord2(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerData, Map<ParcelUuid, byte[]> serviceData, int advertiseFlags, int txPowerLevel, String deviceName, byte[] rawBytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
        this.deviceName = deviceName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.rawBytes = rawBytes;
    }

    /**
     * Copies consecutive UUIDs of uuidLength bytes until dataLength is used up; for example,
     * dataLength 4 with uuidLength 2 adds two UUIDs. A length that is not a multiple reads past
     * the field and can throw, which parseScanRecord catches. The caller ignores the returned
     * position.
     */
    public static int parseServiceUuids(byte[] scanRecord, int currentPos, int dataLength, int uuidLength, List<ParcelUuid> serviceUuids) {
        while (dataLength > 0) {
            byte[] uuidBytes = copyBytes(scanRecord, currentPos, uuidLength);
            serviceUuids.add(UuidParser.parse(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }


    /**
     * Null input gives null, not an empty record.
     */
    public static ScanRecord2 parseScanRecord(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int currentPos = 0;
        // -1 flags and Integer.MIN_VALUE TX power mark fields absent from the advertisement.
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = null;
        String localName = null;
        int txPowerLevel = Integer.MIN_VALUE;
        SparseArray<byte[]> manufacturerData = null;
        Map<ParcelUuid, byte[]> serviceData = null;
        try {
            while (currentPos < scanRecord.length) {
                // The length byte counts the type byte plus the data, hence the decrement; for
                // example, 02 01 06 is type 1 with one data byte, 06.
                int dataLength = scanRecord[currentPos++] & 255;
                // A zero length ends parsing and leaves the remaining bytes, usually zero padding,
                // unread.
                if (dataLength == 0) {
                    break;
                }
                --dataLength;
                int fieldType = scanRecord[currentPos++] & 255;
                byte[] fieldData;
                switch (fieldType) {
                    case 1:
                        // Only the first data byte is kept as the flags.
                        advertiseFlag = scanRecord[currentPos] & 255;
                        break;
                    // Types 2/3, 4/5 and 6/7 are incomplete/complete lists of 16-, 32- and 128-bit
                    // UUIDs, and all of them are collected into one list.
                    case 2:
                    case 3:
                        if (serviceUuids == null) {
                            serviceUuids = new ArrayList<>();
                        }
                        parseServiceUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
                        break;
                    case 4:
                    case 5:
                        if (serviceUuids == null) {
                            serviceUuids = new ArrayList<>();
                        }

                        parseServiceUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
                        break;
                    case 6:
                    case 7:
                        if (serviceUuids == null) {
                            serviceUuids = new ArrayList<>();
                        }

                        parseServiceUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
                        break;
                    case 8:
                    case 9:
                        // The name is decoded with the platform default charset.
                        localName = new String(copyBytes(scanRecord, currentPos, dataLength));
                        break;
                    case 10:
                        // The byte is signed, so TX power ranges from -128 to 127.
                        txPowerLevel = scanRecord[currentPos];
                        break;
                    // Service data begins with its UUID: 2 bytes for type 22, 4 for type 32, 16
                    // for type 33. The remaining data bytes become the value.
                    case 22:
                    case 32:
                    case 33:
                        byte[] serviceDataUuidBytes;
                        if (fieldType == 32) {
                            serviceDataUuidBytes = copyBytes(scanRecord, currentPos, 4);
                        } else if (fieldType == 33) {
                            serviceDataUuidBytes = copyBytes(scanRecord, currentPos, 16);
                        } else {
                            serviceDataUuidBytes = copyBytes(scanRecord, currentPos, 2);
                        }

                        ParcelUuid serviceDataUuid = UuidParser.parse(serviceDataUuidBytes);
                        fieldData = copyBytes(scanRecord, currentPos + serviceDataUuidBytes.length, dataLength - serviceDataUuidBytes.length);
                        if (serviceData == null) {
                            serviceData = new HashMap<>();
                        }

                        // A repeated UUID replaces the earlier entry.
                        serviceData.put(serviceDataUuid, fieldData);
                        break;
                    case 255:
                        // Little-endian company id: bytes DA F0 give 0xF0DA. The data stored
                        // excludes these two bytes, and a repeated id replaces the earlier entry.
                        int manufacturerId = (scanRecord[currentPos + 1] & 255) << 8 | scanRecord[currentPos] & 255;
                        fieldData = copyBytes(scanRecord, currentPos + 2, dataLength - 2);
                        if (manufacturerData == null) {
                            manufacturerData = new SparseArray<>();
                        }

                        manufacturerData.put(manufacturerId, fieldData);
                }

                // Every field, including unknown types, is skipped by its declared length.
                currentPos += dataLength;
            }

        } catch (Exception e) {
            // Any out-of-range read from a truncated field lands here, and all partly parsed
            // fields are discarded.
            Log.e("ScanRecord", "unable to parse scan record: " + Arrays.toString(scanRecord));
            return new ScanRecord2(null, null, null, -1, Integer.MIN_VALUE, null, scanRecord);
        }

        return new ScanRecord2(serviceUuids, manufacturerData, serviceData, advertiseFlag, txPowerLevel, localName, scanRecord);
    }

    /**
     * Throws if the range runs past the source or the length is negative, which the parser relies
     * on to detect malformed records.
     */
    public static byte[] copyBytes(byte[] source, int fromIndex, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, fromIndex, result, 0, length);
        return result;
    }

    public byte[] getManufacturerData(int manufacturerId) {
        // Null when there is no manufacturer data at all or no entry for this id.
        return this.manufacturerData == null ? null : this.manufacturerData.get(manufacturerId);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj != null && this.getClass() == obj.getClass()) {
            ScanRecord2 sc = (ScanRecord2) obj;
            // Two records are equal only when their raw bytes match, whatever their parsed fields.
            return Arrays.equals(this.rawBytes, sc.rawBytes);
        } else {
            return false;
        }
    }
}
