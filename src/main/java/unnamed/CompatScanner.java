package unnamed;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts and stops PendingIntent scans from compat settings and filters. From API 26 the platform
 * delivers the results to the PendingIntent; below, a ScanCallback sends them to it in the same
 * extra.
 */
public class CompatScanner {

    public static final Map<PendingIntent, ScanCallback> callbacks = new HashMap<>();

    public void startScan(List<DeviceEntry> filters, BleScanSettings settings, Context context,
                          PendingIntent callbackIntent) {
        BluetoothAdapter adapter = DeviceUtils.getAdapter(context);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        List<ScanFilter> scanFilters = new ArrayList<>();
        if (filters != null) {
            for (DeviceEntry filter : filters) {
                scanFilters.add(filter.toScanFilter());
            }
        }
        ScanSettings scanSettings = toScanSettings(adapter, settings);
        if (Build.VERSION.SDK_INT >= 26) {
            scanner.startScan(scanFilters, scanSettings, callbackIntent);
            return;
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                send(Collections.singletonList(result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                send(results);
            }

            private void send(List<ScanResult> results) {
                Intent intent = new Intent().putParcelableArrayListExtra(
                        BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(results));
                try {
                    callbackIntent.send(context, 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        };
        synchronized (callbacks) {
            callbacks.put(callbackIntent, callback);
        }
        scanner.startScan(scanFilters, scanSettings, callback);
    }

    public void stopScan(Context context, PendingIntent callbackIntent) {
        BluetoothLeScanner scanner = DeviceUtils.getAdapter(context).getBluetoothLeScanner();
        if (Build.VERSION.SDK_INT >= 26) {
            scanner.stopScan(callbackIntent);
            return;
        }
        ScanCallback callback;
        synchronized (callbacks) {
            callback = callbacks.remove(callbackIntent);
        }
        if (callback != null) {
            scanner.stopScan(callback);
        }
    }

    /**
     * The report delay is kept only where the hardware batches results, as the settings ask.
     */
    private static ScanSettings toScanSettings(BluetoothAdapter adapter, BleScanSettings settings) {
        ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(settings.scanMode);
        if (settings.reportDelayMillis > 0 && settings.useHardwareBatchingIfSupported
                && adapter.isOffloadedScanBatchingSupported()) {
            builder.setReportDelay(settings.reportDelayMillis);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setCallbackType(settings.callbackType)
                    .setMatchMode(settings.matchMode)
                    .setNumOfMatches(settings.numOfMatchesPerFilter);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setLegacy(settings.legacy).setPhy(settings.phy);
        }
        return builder.build();
    }
}
