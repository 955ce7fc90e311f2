package unnamed;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanner that starts the library's BLE scan: dispatch checks the conditions through the
 * device's scan-settings provider, builds the settings and the filters of DeviceList and starts a
 * PendingIntent scan, from API 28 on the platform scanner, below through the compat scanner.
 */
public abstract class AbstractBleScanner implements TrackingGateway {

    public static final String TAG = "BleScanner";

    /** When the scan was last (re)started; restarts keep 10 s from it. */
    public long lastScanStartTime;

    public abstract void startCompatScan(Context ctx, CompatScanner compatScanner, BleScanSettings settings, List<DeviceEntry> scanFilters, String scanId);

    public abstract void launchScan(Context context, BluetoothLeScanner scanner, ScanSettings scanSettings, List<ScanFilter> scanFilters, String scanId);

    public abstract void stopScans(Context ctx, CompatScanner compatScanner);

    public void markScanStarted() {
        lastScanStartTime = System.currentTimeMillis();
    }

    /**
     * True once a scan has been started while Bluetooth is on, so no new dispatch is needed.
     */
    @Override
    public boolean canDispatch(Context context) {
        return lastScanStartTime != 0 && DeviceUtils.isBluetoothEnabled(context);
    }

    /**
     * Starts a scan for the broadcast action; a failed condition check stops it here.
     */
    @Override
    public void dispatch(Context context, String action) {
        try {
            ScanSettingsProvider provider = DeviceScannerFactory.selectSettingsProvider();
            provider.checkPermission(context, action);
            int type = ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
                    .isAtLeast(Lifecycle.State.STARTED) ? 1 : 0;
            if (Build.VERSION.SDK_INT >= 28) {
                ScanSettings settings = provider.createSettingsWithFilter(context, type, action);
                List<ScanFilter> filters = new ArrayList<>();
                for (DeviceEntry entry : new DeviceList()) {
                    filters.add(entry.toScanFilter());
                }
                launchScan(context, DeviceUtils.getAdapter(context).getBluetoothLeScanner(), settings, filters, action);
            } else {
                startCompatScan(context, new CompatScanner(), provider.createBleScanSettings(context, type),
                        new DeviceList(), action);
            }
        } catch (Exception e) {
            Logger.log(TAG, "Scan not started: " + e);
        }
    }

    /** Handles an action sent to the scanner directly (the boot action): scans at once. */
    public void handleAction(Context context, String action) {
        dispatch(context, action);
    }
}
