package unnamed;

import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * The library's log and clock helpers.
 */
public final class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * Logs the identity's id as the tag and its name as the message.
     */
    public static void log(DeviceIdentity identity) {
        log(identity.getDeviceId(), identity.getDeviceName());
    }

    /** Logs the bytes in hex. */
    public static void log(String tag, byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        log(tag, hex.toString());
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /** Wall-clock time in milliseconds. */
    public static long currentTime(Context context) {
        return System.currentTimeMillis();
    }

    /** Nanoseconds on the clock of ScanResult.getTimestampNanos(). */
    public static long toNanos(Context context) {
        return SystemClock.elapsedRealtimeNanos();
    }

    public static ScanSettings.Builder lowLatencyBuilder() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
    }

    public static ScanSettings.Builder foregroundBuilder() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }

    public static ScanSettings.Builder backgroundBuilder() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
    }
}
