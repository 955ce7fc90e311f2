package unnamed;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.andriod.lib.bluetoothadapter.IllegalScanConditionsException;

/**
 * Checks the conditions for a scan and builds its settings: platform ScanSettings for the
 * PendingIntent scan, BleScanSettings for the compat scanner. Type 1 asks for foreground
 * settings, 0 for background ones.
 */
public abstract class ScanSettingsProvider {

    /** Throws when the scan must not start (permission or Bluetooth conditions). */
    public abstract boolean checkPermission(Context context, String triggerType) throws IllegalScanConditionsException;

    /** The compat scanner's settings. */
    public abstract BleScanSettings createBleScanSettings(Context context, int type);

    public abstract ScanSettings createSettings(Context context, int type);

    /** The settings for a scan triggered by triggerType (a broadcast action). */
    public abstract ScanSettings createSettingsWithFilter(Context context, int type, String triggerType) throws IllegalScanConditionsException;

    /**
     * Whether the settings give first-match callbacks the device reports without delay; such a
     * scan reports each device once, so it is stopped before it is started again.
     */
    public abstract boolean isSupported(ScanSettings settings);
}
