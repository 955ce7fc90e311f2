/*
 * Formats a device's ScanSettings as text for the DeviceIdentity interface. getDeviceId returns
 * the header (device id plus label), and getDeviceName returns the details for mode, callback type
 * and report delay.
 */
package unnamed;

import android.bluetooth.le.ScanSettings;

public class ScanSettingsDescription implements DeviceIdentity {
    public String header;
    public String details;

    public ScanSettingsDescription(final long refreshTimestamp, final String deviceId, final ScanSettings scanSettings) {
        header = deviceId + " ScanSettings: ";
        details =
                "\n\n" + "ScanMode: " + scanSettings.getScanMode()
                        + "\n" + "CallbackType: " + callbackTypeName(scanSettings.getCallbackType())
                        + "\n" + "ReportDelay: " + scanSettings.getReportDelayMillis();
    }

    @Override
    public String getDeviceId() {
        return header;
    }

    /**
     * Any value other than the two checked constants maps to MATCHES_LOST. For example,
     * FIRST_MATCH combined with MATCH_LOST (2 | 4 = 6) prints MATCHES_LOST.
     */
    public final String callbackTypeName(final int callbackType) {
        if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
            return "ALL_MATCHES";
        } else if (callbackType == ScanSettings.CALLBACK_TYPE_FIRST_MATCH) {
            return "FIRST_MATCH";
        }
        return "MATCHES_LOST";
    }

    @Override
    public String getDeviceName() {
        return details;
    }
}
