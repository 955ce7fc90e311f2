package unnamed;

import android.os.Build;

/**
 * Picks the scan-settings provider for this device: Motorola devices, which announce their boot
 * with QUICKBOOT_POWERON, get the boot rules, every other device the profile settings.
 */
public final class DeviceScannerFactory {

    public static ScanSettingsProvider selectSettingsProvider() {
        if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new BootScanSettings();
        }
        return new ProfileScanSettings();
    }
}
