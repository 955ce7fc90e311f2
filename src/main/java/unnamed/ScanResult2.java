/*
 * A parcelable copy of the platform scan result, holding the device, parsed record, RSSI,
 * timestamp and extended-advertising fields. writeToParcel writes the record as raw bytes behind a
 * presence flag, and readFromParcel reads every field back in the same order, reparsing the
 * record. equals and hashCode cover the same ten fields.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public final class ScanResult2 implements Parcelable {
    public BluetoothDevice device;
    public ScanRecord2 scanRecord;
    public int rssi;
    public long timestampNanos;
    public int eventType;

    public int primaryPhy;
    public int secondaryPhy;
    public int advertisingSid;
    public int txPower;
    public int periodicAdvertisingInterval;

    @Override
    public int hashCode() {
        // Primitive fields are boxed into the array so that one Arrays.hashCode call combines all
        // ten fields.
        return Arrays.hashCode(new Object[]{this.device, this.rssi, this.scanRecord, this.timestampNanos, this.eventType, this.primaryPhy, this.secondaryPhy, this.advertisingSid, this.txPower, this.periodicAdvertisingInterval});
    }

    @Override
    public String toString() {
        return "ScanResult{device=" + this.device + ", scanRecord=" + (this.scanRecord == null ? "null" : this.scanRecord.toString()) + ", rssi=" + this.rssi + ", timestampNanos=" + this.timestampNanos + ", eventType=" + this.eventType + ", primaryPhy=" + this.primaryPhy + ", secondaryPhy=" + this.secondaryPhy + ", advertisingSid=" + this.advertisingSid + ", txPower=" + this.txPower + ", periodicAdvertisingInterval=" + this.periodicAdvertisingInterval + '}';
    }

    /**
     * Write {@link ScanResult2} to {@link Parcel}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // device must be non-null. The write order here must match readFromParcel exactly, or
        // later fields are read from the wrong positions.
        device.writeToParcel(dest, flags);
        if (scanRecord != null) {
            // The 1/0 marker tells the reader whether a byte array follows.
            dest.writeInt(1);
            dest.writeByteArray(scanRecord.rawBytes);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(rssi);
        dest.writeLong(timestampNanos);
        dest.writeInt(eventType);
        dest.writeInt(primaryPhy);
        dest.writeInt(secondaryPhy);
        dest.writeInt(advertisingSid);
        dest.writeInt(txPower);
        dest.writeInt(periodicAdvertisingInterval);
    }

    /**
     * Constructor of {@link ScanResult2}.
     *
     * @param device              Remote Bluetooth device found.
     * @param scanRecord          Scan record including both advertising data and scan response data.
     * @param rssi                Received signal strength.
     * @param timestampNanos      Timestamp at which the scan result was observed.
     */
    public ScanResult2(BluetoothDevice device, ScanRecord2 scanRecord, int rssi, long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;

        // The two masks combine to 0x11, marking a legacy, connectable advertisement.
        this.eventType = 0x10 | // ScanResult.ET_LEGACY_MASK (private there)
                0x01; // ScanResult.ET_CONNECTABLE_MASK
        // The remaining fields get the platform's not-present values, as for a result built from
        // legacy advertising data.
        this.primaryPhy = BluetoothDevice.PHY_LE_1M;
        this.secondaryPhy = android.bluetooth.le.ScanResult.PHY_UNUSED;
        this.advertisingSid = android.bluetooth.le.ScanResult.SID_NOT_PRESENT;
        this.txPower = android.bluetooth.le.ScanResult.TX_POWER_NOT_PRESENT;
        this.periodicAdvertisingInterval = android.bluetooth.le.ScanResult.PERIODIC_INTERVAL_NOT_PRESENT;
    }

    /**
     * The parameter order differs from the field order; for example, rssi comes after txPower, so
     * check the argument positions when calling.
     */
    public ScanResult2(BluetoothDevice device,
                       int eventType, int primaryPhy,
                       int secondaryPhy, int advertisingSid,
                       int txPower, int rssi, int periodicAdvertisingInterval,
                       ScanRecord2 scanRecord, long timestampNanos) {

        this.device = device;
        this.eventType = eventType;
        this.primaryPhy = primaryPhy;
        this.secondaryPhy = secondaryPhy;
        this.advertisingSid = advertisingSid;
        this.txPower = txPower;
        this.rssi = rssi;
        this.periodicAdvertisingInterval = periodicAdvertisingInterval;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    /**
     * Constructor for Parcel read.
     */
    public ScanResult2(Parcel in) {
        // readFromParcel is final, so no subclass override can run during construction.
        readFromParcel(in);
    }

    /**
     * Android's Parcelable unmarshalling looks up this static CREATOR field to rebuild instances.
     */
    public static final Parcelable.Creator<ScanResult2> CREATOR =
            new Parcelable.Creator<ScanResult2>() {
                @Override
                public ScanResult2 createFromParcel(Parcel source) {
                    return new ScanResult2(source);
                }

                @Override
                public ScanResult2[] newArray(int size) {
                    return new ScanResult2[size];
                }
            };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ScanResult2 other = (ScanResult2) obj;
        // The records are compared through ScanRecord2.equals, which compares raw bytes only.
        return Objects.equals(this.device, other.device) &&
                (this.rssi == other.rssi) &&
                Objects.equals(this.scanRecord, other.scanRecord) &&
                (this.timestampNanos == other.timestampNanos) &&
                (this.eventType == other.eventType) &&
                (this.primaryPhy == other.primaryPhy) &&
                (this.secondaryPhy == other.secondaryPhy) &&
                (this.advertisingSid == other.advertisingSid) &&
                (this.txPower == other.txPower) &&
                (this.periodicAdvertisingInterval == other.periodicAdvertisingInterval);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    public final void readFromParcel(Parcel in) {
        device = android.bluetooth.BluetoothDevice.CREATOR.createFromParcel(in);
        // A 0 flag leaves scanRecord null. The record is rebuilt by reparsing its raw bytes, so
        // bytes that failed parsing come back as a record with only raw bytes.
        if (in.readInt() == 1) {
            scanRecord = ScanRecord2.parseScanRecord(in.createByteArray());
        }
        rssi = in.readInt();
        timestampNanos = in.readLong();
        eventType = in.readInt();
        primaryPhy = in.readInt();
        secondaryPhy = in.readInt();
        advertisingSid = in.readInt();
        txPower = in.readInt();
        periodicAdvertisingInterval = in.readInt();
    }
}
