/*
 * Extends the profile scan policy with one branch for the quick-boot power-on trigger, which gets
 * low-latency settings logged under their own label. Every other trigger, and every other
 * overridden method, defers to the parent unchanged.
 */
package unnamed;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.andriod.lib.bluetoothadapter.IllegalScanConditionsException;

public class BootScanSettings extends ProfileScanSettings {

    @Override
    public BleScanSettings createForegroundSettings() {
        return super.createForegroundSettings();
    }

    @Override
    public BleScanSettings createBackgroundSettings() {
        return super.createBackgroundSettings();
    }

    @Override
    public ScanSettings createSettings(android.content.Context context, int type) {
        return super.createSettings(context, type);
    }

    @Override
    public ScanSettings createSettingsWithFilter(Context context,
                                                 int type,
                                                 String triggerType) throws IllegalScanConditionsException {

        // The inherited check runs before the trigger test, so an exception it throws, such as
        // Bluetooth being off on older SDKs, aborts the boot branch too.
        checkPermission(context, triggerType);

        ScanSettings settings;

        // The match ignores case. Any other trigger string gets the parent's permission- and
        // SDK-based choice.
        if (triggerType.equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
            settings = Logger.lowLatencyBuilder()
                    .build();


            Logger.log(new ScanSettingsDescription(Logger.currentTime(context), "MOTOROLA_RULES", settings));
            return settings;
        }

        return super.createSettingsWithFilter(context, type, triggerType);
    }

    @Override
    public ScanSettings buildBackgroundScanSettings(Context context, int type) {
        return super.buildBackgroundScanSettings(context, type);
    }

    @Override
    public ScanSettings buildFallbackScanSettings(Context context, int type) {
        return super.buildFallbackScanSettings(context, type);
    }
}
